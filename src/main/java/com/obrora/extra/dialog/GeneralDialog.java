/*
 * Builder that sets the confirm and cancel texts from string resources and attaches their click
 * listeners. MessageDialog runs each listener after the dialog has been dismissed.
 */
package com.obrora.extra.dialog;

import android.app.Activity;
import android.view.View;

/** Message dialog with confirm and cancel buttons and their own texts. */
public class GeneralDialog extends MessageDialog {

    public static class Builder extends MessageDialog.Builder<GeneralDialog, Builder> {
        public Builder(Activity activity) {
            super(activity, new GeneralDialog());
        }

        public Builder setConfirmText(int textRes) {
            // Resolved against the Activity passed to the constructor.
            dialog.positiveText = context.getString(textRes);
            return this;
        }

        public Builder setCancelText(int textRes) {
            dialog.negativeText = context.getString(textRes);
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            dialog.negativeListener = listener;
            return this;
        }
    }
}
