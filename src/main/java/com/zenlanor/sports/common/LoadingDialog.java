/*
 * Builds a themed loading dialog whose image plays a loaded animation at a constant rate. The
 * builder keeps the dialog it created, so the same builder can dismiss it later.
 */
package com.zenlanor.sports.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenlanor.sports.totalscore.R;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(final Context context) {
        super(context, R.style.eg);
    }

    public final static class LoadingBuilder {
        private Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        /**
         * Set only by create(). dismiss() does nothing before create() has run, and after several
         * create() calls it dismisses only the newest dialog.
         */
        private LoadingDialog dialog;

        public LoadingBuilder(final Context context) {
            this.context = context;
        }

        public final LoadingDialog create() {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = new LoadingDialog(this.context);
            this.dialog.setCancelable(this.cancelable);
            // The back key cancels the dialog, but a touch outside it does not; the builder has no
            // setter for either flag.
            this.dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);

            final View layout = inflater.inflate(R.layout.b2, null);
            this.dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final ImageView logo = (ImageView) layout.findViewById(R.id.l3);
            final Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.w);
            // A linear interpolator replaces the animation's easing so the animation runs at a
            // constant rate.
            final LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            logo.startAnimation(animation);

            this.dialog.setContentView(layout);
            return this.dialog;
        }

        public final void dismiss() {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }
}
