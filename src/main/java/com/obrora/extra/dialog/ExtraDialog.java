/*
 * Adds to the shared builder a confirm-listener setter and create(), which returns the same
 * instance that build() would.
 */
package com.obrora.extra.dialog;

import android.content.Context;
import android.view.View;

/** Message dialog with confirm and cancel buttons. */
public class ExtraDialog extends MessageDialog {

    public static class Builder extends MessageDialog.Builder<ExtraDialog, Builder> {
        public Builder(Context context) {
            super(context, new ExtraDialog());
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            dialog.positiveListener = listener;
            return this;
        }

        public ExtraDialog create() {
            return dialog;
        }
    }
}
