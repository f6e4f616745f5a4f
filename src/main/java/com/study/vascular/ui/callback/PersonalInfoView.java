/*
 * Callbacks that report whether uploading personal information succeeded or failed.
 */
package com.study.vascular.ui.callback;

public interface PersonalInfoView extends InfoListener {


    /**
     * 上传个人信息成功
     */
    void onSyncSuccess();


    /**
     * 上传个人信息失败
     */
    void onSyncError();
}
