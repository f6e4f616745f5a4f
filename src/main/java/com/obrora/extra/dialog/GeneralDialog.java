package com.obrora.extra.dialog;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;

/** Message dialog with confirm and cancel buttons and their own texts. */
public class GeneralDialog extends MessageDialog {

    public static class Builder {
        private final Activity activity;
        private final GeneralDialog dialog = new GeneralDialog();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int titleRes) {
            dialog.title = activity.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setSpannableMessage(SpannableString message) {
            dialog.message = message;
            return this;
        }

        public Builder setConfirmText(int textRes) {
            dialog.positiveText = activity.getString(textRes);
            return this;
        }

        public Builder setCancelText(int textRes) {
            dialog.negativeText = activity.getString(textRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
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

        public GeneralDialog build() {
            return dialog;
        }
    }
}
