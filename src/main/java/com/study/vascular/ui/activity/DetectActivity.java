/*
 * Hosts a measurement screen that shows a DetectingFragment while measuring and reacts to the
 * onState, onResultReady, onTipChanged and onRedetect callbacks. resultState records the latest
 * outcome, so that an outcome arriving while the activity is paused is kept and replayed in
 * onResume. An error shows DetectErrorFragment over the hidden detecting fragment. A result opens
 * DetectResultActivity and finishes this one. A voice toggle in the title bar reads the latest tip
 * aloud, and the screen is kept awake only while measuring.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.helper.SpeechHelper;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.ui.callback.DetectListener;
import com.study.vascular.ui.callback.RedetectListener;
import com.study.vascular.ui.callback.TipListener;
import com.study.vascular.ui.fragment.DetectErrorFragment;
import com.study.vascular.ui.fragment.DetectingFragment;
import com.study.vascular.utils.ClickFilter;

public class DetectActivity extends BaseActivity implements DetectListener, RedetectListener, TipListener {

    private static final String TAG = "DetectActivity";

    private int errorCode = 0;

    // 0: detecting, 1: error, 2: result ready
    private int resultState = 0;

    private Fragment errorFragment;

    private DetectingFragment detectingFragment;

    private boolean voiceEnabled;

    // true for unavailable
    private boolean paused;

    private DetectResult detectResult;

    private String tipText;

    private Bundle savedState;

    @Override
    public int getLayoutId() {
        return R.layout.layout_container;
    }

    @Override
    public void parseIntent(Intent intent) {
        paused = false;
        setKeepScreenOn(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Kept so initViews can tell a recreated activity, whose fragments were restored, from a
        // fresh start.
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // setToDefaults resets the whole configuration, not only the scale; a fontScale of 1.3,
        // for example, is replaced by 1.0 before the resources are returned, so this screen
        // ignores the system font size.
        if (configuration.fontScale != 1.0f) {
            Configuration newConfiguration = new Configuration();
            newConfiguration.setToDefaults();
            resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void initViews() {
        if (savedState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Fragments restored after recreation are removed, so the new DetectingFragment added
            // below is the only one under its tag.
            transaction.remove(fragmentManager.findFragmentByTag("DetectingFragment"));

            Fragment errorFragment = fragmentManager.findFragmentByTag("DetectErrorFragment");
            if (errorFragment != null) {
                transaction.remove(errorFragment);
            }
            transaction.commitAllowingStateLoss();
        }
        setTitleRes(R.string.title_detect);
        // Voice always starts off on a new screen, with the closed icon to match.
        voiceEnabled = false;
        setRightIcon(R.drawable.ic_voice_close);
        detectingFragment = new DetectingFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, detectingFragment, "DetectingFragment")
                .commit();
        tipText = getString(R.string.tip_detecting);
    }

    @Override
    protected void onRightClick(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        // Flipping the flag and then either speaking the current tip or stopping speech keeps the
        // icon and the audio in step.
        voiceEnabled = !voiceEnabled;
        setRightIcon(voiceEnabled ? R.drawable.ic_voice_open : R.drawable.ic_voice_close);
        toggleSpeech();
    }

    private void toggleSpeech() {
        LogUtils.i(tag, "speech ");
        if (voiceEnabled) {
            SpeechHelper.getInstance().speak(tipText);
        } else {
            SpeechHelper.getInstance().stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Replays an outcome that arrived while paused; for state 1 the stored errorCode is shown
        // again.
        if (resultState == 1) {
            onState(errorCode);
        }
        if (resultState == 2) {
            navigateToResult();
        }
    }

    @Override
    public void onState(int errorCode) {
        // The error code and state are stored before the paused check, so onResume can replay them
        // even when this call returns early.
        setKeepScreenOn(false);
        this.errorCode = errorCode;
        resultState = 1;
        if (paused) {
            return;
        }
        LogUtils.i(tag, "测量异常 code " + errorCode + " time " + System.currentTimeMillis());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // An existing error fragment is reused and given the new code, instead of adding a second
        // fragment under the same tag.
        errorFragment = fragmentManager.findFragmentByTag("DetectErrorFragment");
        String saveDirPath = detectingFragment.getSaveDirName();
        if (errorFragment == null) {
            errorFragment = DetectErrorFragment.newInstance(errorCode, saveDirPath);
            transaction.add(R.id.container, errorFragment, "DetectErrorFragment");
        } else {
            transaction.show(errorFragment);
            ((DetectErrorFragment) errorFragment).showCodeOnUiThread(errorCode);
        }
        SpeechHelper.getInstance().stop();
        // Hiding the detecting fragment in the same transaction as adding or showing the error
        // fragment makes the swap a single commit.
        transaction.hide(detectingFragment).commit();
    }

    @Override
    public void onResultReady(DetectResult result) {
        // Stored before the paused check; onResume later passes this same result to
        // navigateToResult.
        resultState = 2;
        detectResult = result;
        if (paused) {
            return;
        }
        navigateToResult();
    }

    private void navigateToResult() {
        LogUtils.i(tag, "toResult " + "mResult " + (null != detectResult ? detectResult.getUserInfo() : "= null"));
        DetectResultActivity.start(activity, detectResult, 2);
        // Finishing after starting the result activity means Back does not return to the finished
        // measurement.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, onState and onResultReady only record their outcome and leave the UI
        // alone.
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i( "onStop ");
        // Speech stops once the screen is no longer visible, whatever the toggle says.
        SpeechHelper.getInstance().stop();
    }

    @Override
    public void onRedetect() {
        setKeepScreenOn(true);
        // Back to state 0, so a later onResume replays nothing.
        resultState = 0;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // errorFragment is the one set in onState, so this call needs an earlier error to have
        // been shown.
        fragmentManager.beginTransaction()
                .hide(errorFragment)
                .show(detectingFragment)
                .commit();
        if (voiceEnabled) {
            SpeechHelper.getInstance().speak(getString(R.string.tip_detecting));
        }
        detectingFragment.resetDetect(this);
    }

    private void setKeepScreenOn(boolean on) {
        // Window flags are changed on the UI thread, so wrapping the change lets this be called
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public void onTipChanged(String text) {
        // 文字提示
        tipText = text;
        if (voiceEnabled) {
            SpeechHelper.getInstance().speak(text);
        }
    }

    @Override
    public void onTipCleared() {
    }
}
