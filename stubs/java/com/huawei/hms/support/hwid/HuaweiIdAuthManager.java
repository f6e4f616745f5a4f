// Stand-in for Huawei HMS Account Kit (com.huawei.hms.support), not served by any registry: see README "Stand-ins".
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.support.hwid.service.HuaweiIdSignInActivity;

public final class HuaweiIdAuthManager {
    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 2012;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity);
    }

    /** The account of a sign-in result; a cancelled result (no account) fails with 2012. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        TaskCompletionSource<AuthHuaweiId> source = new TaskCompletionSource<>();
        String unionId = data == null ? null : data.getStringExtra(HuaweiIdSignInActivity.EXTRA_UNION_ID);
        if (unionId == null) {
            source.setException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        } else {
            source.setResult(new AuthHuaweiId(unionId, data.getStringExtra(HuaweiIdSignInActivity.EXTRA_OPEN_ID)));
        }
        return source.getTask();
    }
}
