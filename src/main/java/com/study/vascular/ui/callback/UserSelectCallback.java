package com.study.vascular.ui.callback;

/**
 * Receives the account picked in the user-select dialog.
 */
public interface UserSelectCallback<T> {
    void onUserSelected(T user);
}
