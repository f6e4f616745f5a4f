/*
 * Static factories that fill a ConfirmDialog's title, message, listeners and icon. Only the
 * resource-id overload uses the Activity, to resolve the string ids.
 */
package com.obrora.extra.dialog;

import android.app.Activity;
import android.view.View;

/** Asks to confirm: title, message, optional icon, confirm and cancel buttons. */
public class ConfirmDialog extends MessageDialog {

    public static ConfirmDialog create(Activity activity, String title, String message, View.OnClickListener confirm) {
        return create(activity, title, message, confirm, null);
    }

    public static ConfirmDialog create(Activity activity, String title, String message,
                                       View.OnClickListener confirm, View.OnClickListener cancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.positiveListener = confirm;
        // A null cancel listener still leaves the cancel button visible; pressing it then only
        // dismisses.
        dialog.negativeListener = cancel;
        return dialog;
    }

    public static ConfirmDialog create(Activity activity, int titleRes, int messageRes, int iconRes, View.OnClickListener confirm) {
        ConfirmDialog dialog = create(activity, activity.getString(titleRes), activity.getString(messageRes), confirm);
        // A nonzero id makes MessageDialog show the icon view.
        dialog.iconRes = iconRes;
        return dialog;
    }
}
