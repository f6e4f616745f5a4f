/*
 * Builder preset to one button: singleButton hides cancel, so only the positive button shows.
 */
package com.obrora.extra.dialog;

import android.app.Activity;

/** Message dialog with a single positive button. */
public class PromptDialog extends MessageDialog {

    public static class Builder extends MessageDialog.Builder<PromptDialog, Builder> {
        public Builder(Activity activity) {
            super(activity, new PromptDialog());
            dialog.singleButton = true;
        }
    }
}
