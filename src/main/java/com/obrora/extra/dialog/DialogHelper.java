package com.obrora.extra.dialog;

import android.app.Activity;
import android.view.View;

/** Shortcuts for the library's dialogs. */
public class DialogHelper {

    /** A confirm dialog from string resources; the caller shows it. */
    public static ConfirmDialog showConfirmDialog(Activity activity, int titleRes, int messageRes, View.OnClickListener confirm) {
        return ConfirmDialog.create(activity, activity.getString(titleRes), activity.getString(messageRes), confirm);
    }
}
