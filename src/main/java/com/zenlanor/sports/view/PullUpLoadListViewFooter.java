/*
 * Footer for a pull-up list that shows either a loading row or an end row, each with its own text.
 * setState makes one row visible and hides the other with INVISIBLE, so the hidden row still takes
 * up space.
 */
package com.zenlanor.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.sports.totalscore.R;

public class PullUpLoadListViewFooter extends LinearLayout {

    private TextView loadingText, endText;
    private LinearLayout loadingLayout, endLayout;

    public PullUpLoadListViewFooter(Context context) {
        this(context, null);
    }

    public PullUpLoadListViewFooter(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
        // inflate attaches layout bj to this view, which is why findViewById finds the children
        // below.
        inflate(getContext(), R.layout.bj, this);
        loadingLayout =
                (LinearLayout) findViewById(R.id.mq);
        loadingText = (TextView) findViewById(R.id.ms);
        endLayout = (LinearLayout) findViewById(R.id.mt);
        endText = (TextView)findViewById(R.id.mu);
    }

    /**
     * A state other than LOADING or END leaves both rows and their texts unchanged.
     */
    public void setState(int state, String text) {
        if (state == State.LOADING) {
            loadingLayout.setVisibility(VISIBLE);
            endLayout.setVisibility(INVISIBLE);
            loadingText.setText(text);
        } else if (state == State.END) {
            loadingLayout.setVisibility(INVISIBLE);
            endLayout.setVisibility(VISIBLE);
            endText.setText(text);
        }
    }

    /**
     * The accepted values for setState.
     */
    public static final class State {
        public static final int LOADING = 1;
        public static final int END = 2;

        protected State() {}
    }
}
