package com.study.vascular.ui.detect.presenter;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.study.vascular.R;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.ui.detect.contract.ExitGuard;

/**
 * Double-back exit: the first back press shows a hint, a second one within two seconds leaves
 * the app.
 */
public class ExitGuardPresenter extends ExitGuard.Presenter {
    private static final long EXIT_WINDOW_MS = 2000;
    private long lastBackTime;

    @Override
    public void handleBackPressed(Activity activity) {
        long now = SystemClock.uptimeMillis();
        if (lastBackTime != 0 && now - lastBackTime < EXIT_WINDOW_MS) {
            ActivityStack.getInstance().exitApp();
        } else {
            lastBackTime = now;
            Toast.makeText(activity, R.string.text_exit_back2, Toast.LENGTH_SHORT).show();
        }
    }
}
