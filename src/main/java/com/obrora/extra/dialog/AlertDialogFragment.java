package com.obrora.extra.dialog;

import android.app.Activity;
import android.view.View;

/** Message dialog with confirm and cancel buttons. */
public class AlertDialogFragment extends MessageDialog {

    public static class Builder {
        private final Activity activity;
        private final AlertDialogFragment dialog = new AlertDialogFragment();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int titleRes) {
            dialog.title = activity.getString(titleRes);
            return this;
        }

        public Builder setMessage(int messageRes) {
            dialog.message = activity.getString(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return this;
        }

        public AlertDialogFragment build() {
            return dialog;
        }
    }
}
