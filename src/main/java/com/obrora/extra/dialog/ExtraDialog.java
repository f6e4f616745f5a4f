package com.obrora.extra.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.View;

/** Message dialog with confirm and cancel buttons. */
public class ExtraDialog extends MessageDialog {

    public static class Builder {
        private final Context context;
        private final ExtraDialog dialog = new ExtraDialog();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            dialog.title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(int messageRes) {
            dialog.message = context.getString(messageRes);
            return this;
        }

        public Builder setSpannableMessage(SpannableString message) {
            dialog.message = message;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.dismissListener = listener;
            return this;
        }

        public ExtraDialog create() {
            return dialog;
        }
    }
}
