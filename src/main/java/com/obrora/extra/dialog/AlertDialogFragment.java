/*
 * Gives the shared message-dialog builder a fresh AlertDialogFragment to fill from an Activity,
 * with no behaviour of its own.
 */
package com.obrora.extra.dialog;

import android.app.Activity;

/** Message dialog with confirm and cancel buttons. */
public class AlertDialogFragment extends MessageDialog {

    public static class Builder extends MessageDialog.Builder<AlertDialogFragment, Builder> {
        public Builder(Activity activity) {
            super(activity, new AlertDialogFragment());
        }
    }
}
