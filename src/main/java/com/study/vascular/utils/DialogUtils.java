package com.study.vascular.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.study.vascular.R;
import com.study.vascular.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DialogUtils {
    /** Research-platform codes that mean the session is gone: the user must sign in again. */
    public static final Set<Integer> REDIRECT_CODES = new HashSet<>(Arrays.asList(401, 403));

    /** Opens the main screen in place of the calling one. */
    public static void openMainPage(Activity activity) {
        ActivityNavigator.navigate(activity, MainActivity.class);
        activity.finish();
    }

    /** Tells the user the sign-in has expired; OK signs out and opens the sign-in screen. */
    public static void showLoginErrorDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_login_expired_title)
                .setMessage(R.string.common_login_expired)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> LoginManager.processLoginOut(activity))
                .show();
    }

    /** True when the code means the session is gone, after asking the user to sign in again. */
    public static boolean handleResponseCode(Activity activity, int code) {
        if (!REDIRECT_CODES.contains(code)) {
            return false;
        }
        showLoginErrorDialog(activity);
        return true;
    }
}
