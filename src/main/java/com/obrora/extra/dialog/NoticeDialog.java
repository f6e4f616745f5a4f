/*
 * Factory that fills a NoticeDialog's title and message from string resources and sets its confirm
 * listener. The cancel button only dismisses.
 */
package com.obrora.extra.dialog;

import android.app.Activity;
import android.view.View;

/** A notice with confirm and cancel buttons. */
public class NoticeDialog extends MessageDialog {

    public static NoticeDialog newInstance(Activity activity, int titleRes, int messageRes, View.OnClickListener confirm) {
        NoticeDialog dialog = new NoticeDialog();
        dialog.title = activity.getString(titleRes);
        dialog.message = activity.getString(messageRes);
        dialog.positiveListener = confirm;
        return dialog;
    }
}
