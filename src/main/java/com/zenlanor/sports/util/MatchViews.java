/*
 * Binds two parts of a match row: the status icon and the remarks line. The icon depends first on
 * whether the match has a gameLive value, then on its liked state, and for gameLive matches also
 * on getStatusCode; the remarks line is shown only when the match has a note.
 */
package com.zenlanor.sports.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.totalscore.R;

public final class MatchViews {

    /**
     * Every path sets the visibility, so the result does not depend on how the view was left by an
     * earlier bind; hidden paths may keep an older image.
     */
    public static void setStatusIcon(ImageView statusIcon, Match match) {
        // For a gameLive match the icon follows the status code, codes 1 to 5, with separate sets
        // for liked and not-liked. Any other code hides it.
        if (Match.hasValue(match.gameLive)) {
            // Example: a gameLive match with status code 3 gets c2 when liked and c7 when not;
            // code 0 or 6 hides the icon.
            int statusCode = match.getStatusCode();
            if (match.liked) {
                switch (statusCode) {
                    case 1:
                        statusIcon.setImageResource(R.drawable.c0);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        statusIcon.setImageResource(R.drawable.c1);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        statusIcon.setImageResource(R.drawable.c2);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        statusIcon.setImageResource(R.drawable.c3);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        statusIcon.setImageResource(R.drawable.c4);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        statusIcon.setVisibility(View.GONE);
                        break;
                }
            } else {
                switch (statusCode) {
                    case 1:
                        statusIcon.setImageResource(R.drawable.c5);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        statusIcon.setImageResource(R.drawable.c6);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        statusIcon.setImageResource(R.drawable.c7);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        statusIcon.setImageResource(R.drawable.c8);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        statusIcon.setImageResource(R.drawable.c9);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        statusIcon.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            // For matches without gameLive, only liked ones show an icon. The other branch sets
            // an image but keeps it hidden.
            if (match.liked) {
                statusIcon.setImageResource(R.drawable.by);
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setImageResource(R.drawable.bz);
                statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows getRemarks only when hasNote is true; otherwise the text is emptied as well as hidden,
     * so no earlier text stays in the view.
     */
    public static void setDetailText(TextView detailTextView, Match match) {
        if (match.hasNote()) {
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(match.getRemarks());
        } else {
            detailTextView.setText("");
            detailTextView.setVisibility(View.GONE);
        }
    }
}
