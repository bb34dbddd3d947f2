/*
 * Builds a two-button confirmation dialog. Callers fill the public fields of ConfirmBuilder and
 * then call create(). create() inflates the layout, sizes the window, fills in the message and
 * buttons, and returns the dialog for the caller to show. Both buttons report through one shared
 * DialogInterface.OnClickListener, which tells them apart by its which argument.
 */
package com.zenlanor.sports.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.sports.totalscore.R;

// confirmation dialog
// use -> new ConfirmDialog.ConfirmBuilder(context);
public final class ConfirmDialog extends Dialog {
    /**
     * Applies the R.style.eg theme; ConfirmBuilder.create() builds its dialogs through this
     * constructor, so every dialog made by the builder gets that theme.
     */
    public ConfirmDialog(final Context context) {
        super(context, R.style.eg);
    }

    public final static class ConfirmBuilder {
        private Context context;
        /**
         * The builder has no setter for this, so create() always passes false and the back key
         * cannot cancel the dialog.
         */
        private boolean cancelable = false;
        public String message;
        public String cancelText;
        public String confirmText;
        public boolean hideCancel = false;
        /**
         * When set, this listener replaces the default close-on-click behaviour, so it must
         * dismiss the dialog itself; which is 0 for cancel and 1 for confirm.
         */
        public DialogInterface.OnClickListener clickListener;

        public ConfirmBuilder(final Context context) {
            this.context = context;
        }

        public final ConfirmDialog create() {
            final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(this.context);
            dialog.setCancelable(this.cancelable);

            final View layout = inflater.inflate(R.layout.b3, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // dynamic resize
            final android.view.Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
            // The width is the screen width minus 100dp converted to pixels; for example, a 1080px
            // screen at density 3 gives 1080 - 300 = 780px. The cast to Activity just above
            // requires the builder's context to be an Activity.
            dialog.getWindow().getAttributes().width = display.getWidth()
                    - (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.context.getResources().getDisplayMetrics()));

            ((TextView) layout.findViewById(R.id.l4)).setText(this.message);

            final Button cancelButton = (Button) layout.findViewById(R.id.l5);
            // With hideCancel set, the button is GONE, so only the confirm button shows and
            // cancelText is never read.
            if (this.hideCancel) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setText(this.cancelText);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        if (ConfirmBuilder.this.clickListener != null)
                            ConfirmBuilder.this.clickListener.onClick(dialog, 0);
                        else
                            dialog.dismiss(); // act as closing the dialog
                    }
                });
            }

            final Button confirmButton = (Button) layout.findViewById(R.id.l6);
            confirmButton.setText(this.confirmText);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (ConfirmBuilder.this.clickListener != null)
                        ConfirmBuilder.this.clickListener.onClick(dialog, 1);
                    else
                        dialog.dismiss(); // act as closing the dialog
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
