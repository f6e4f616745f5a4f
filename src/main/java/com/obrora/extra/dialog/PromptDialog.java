package com.obrora.extra.dialog;

import android.app.Activity;
import android.view.View;

/** Message dialog with a single positive button. */
public class PromptDialog extends MessageDialog {

    public static class Builder {
        private final Activity activity;
        private final PromptDialog dialog = new PromptDialog();

        public Builder(Activity activity) {
            this.activity = activity;
            dialog.singleButton = true;
        }

        public Builder setTitle(int titleRes) {
            dialog.title = activity.getString(titleRes);
            return this;
        }

        public Builder setMessage(int messageRes) {
            dialog.message = activity.getString(messageRes);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            dialog.positiveText = activity.getString(textRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return this;
        }

        public PromptDialog build() {
            return dialog;
        }
    }
}
