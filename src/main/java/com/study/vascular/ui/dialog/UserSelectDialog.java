/*
 * Reads all stored user records when the dialog is built, shows their usernames as a list, and
 * passes the picked record to the callback. A dismiss listener set with it is forwarded after the
 * fragment's own dismiss handling.
 */
package com.study.vascular.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.study.vascular.R;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.callback.UserSelectCallback;

import java.util.List;

/**
 * Lists the stored accounts (the user and relatives) and passes the one picked to the callback.
 */
public class UserSelectDialog extends DialogFragment {
    private UserSelectCallback<UserInfoBean> callback;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Returns this so it can be chained before show(); both arguments may be null.
     */
    public UserSelectDialog setCallback(UserSelectCallback<UserInfoBean> callback, DialogInterface.OnDismissListener listener) {
        this.callback = callback;
        this.dismissListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<UserInfoBean> users = UserInfoDbManager.getInstance().listAllUserInfo();
        String[] names = new String[users.size()];
        // names[i] comes from users[i], so the index of the clicked item picks the matching
        // record.
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).getUsername();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.select_user)
                .setItems(names, (dialog, which) -> {
                    if (callback != null) {
                        callback.onUserSelected(users.get(which));
                    }
                }).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super, so the fragment has finished its own dismiss work first.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
