/*
 * Base screen for subclasses that sign in with the HMS account service. signIn starts the
 * service's sign-in screen for a result, and onActivityResult turns the returned intent into a
 * success or failure callback. Subclasses decide what to do with the account or the error.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.study.vascular.base.BaseActivity;

/**
 * Screen that signs in with the HUAWEI ID: signIn() opens the account's sign-in, whose result
 * reaches onSignInSuccess or onSignInFailed.
 */
public abstract class HMSLoginActivity extends BaseActivity {
    private static final int REQUEST_SIGN_IN = 1002;

    public void signIn() {
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .createParams();
        startActivityForResult(HuaweiIdAuthManager.getService(this, authParams).getSignInIntent(), REQUEST_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes belong to subclasses or other flows and are left to them.
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        if (task.isSuccessful()) {
            // The loading indicator is shown before onSignInSuccess runs; hiding it is left to the
            // subclass.
            showLoading();
            onSignInSuccess(task.getResult());
        } else {
            Exception e = task.getException();
            // Failures that are not ApiExceptions get status -1, and a null exception gives an
            // empty message, so onSignInFailed gets a code even without an ApiException.
            int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
            onSignInFailed(e == null ? "" : e.getMessage(), statusCode);
        }
    }

    protected abstract void onSignInSuccess(AuthHuaweiId authHuaweiId);

    protected abstract void onSignInFailed(String errMsg, int statusCode);
}
