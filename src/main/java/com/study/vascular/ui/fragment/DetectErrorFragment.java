/*
 * Shows a detection error screen for a code passed in the arguments: an illustration and a tip
 * looked up through ErrorInfoProvider, or for code 16 a Lottie animation in place of the image and
 * the two buttons. The code is read in parseArguments and shown in initViews, and
 * showCodeOnUiThread lets another thread switch to a new code later. The redetect button calls the
 * host's RedetectListener when a device is connected, or shows the unconnected dialog otherwise.
 * In onClick, show_error opens the saved data folder, and any other view sets result 100 and
 * finishes the activity.
 */
package com.study.vascular.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.study.common.log.LogUtils;
import com.study.common.utils.FileDeleteUtil;
import com.study.common.utils.Utils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.ui.activity.ShowCorrectActivity;
import com.study.vascular.ui.callback.RedetectListener;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.ui.fragment.error.ErrorInfo;
import com.study.vascular.ui.fragment.error.ErrorInfoProvider;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DataFileUtils;

public class DetectErrorFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.iv_illustration)
    ImageView mImageView;
    @BindView(R.id.tv_error_tip)
    TextView mTip;
    @BindView(R.id.show_error)
    TextView showError;

    @BindView(R.id.lav_result)
    LottieAnimationView lavResult;

    @BindView(R.id.show_correct_test)
    TextView showCorrectTest;
    @BindView(R.id.redetect_view)
    Button redetectView;

    /**
     * Holds only the code from the arguments; showCodeOnUiThread displays a new code without
     * updating this field.
     */
    private int errorCode;

    /**
     * Set only when the host activity implements RedetectListener, and cleared in onDetach, so
     * redetect clicks after detaching do nothing.
     */
    private RedetectListener errorListener;

    public static DetectErrorFragment newInstance(int errorCode, String saveDirPath) {
        DetectErrorFragment fragment = new DetectErrorFragment();
        Bundle args = new Bundle();
        args.putInt("code", errorCode);
        args.putString("saveDirPath", saveDirPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detect_error;
    }


    @Override
    public void parseArguments(Bundle savedInstanceState) {
        if (activity instanceof RedetectListener) {
            errorListener = (RedetectListener) activity;
        }
        // Reads the "code" key that newInstance writes.
        errorCode = savedInstanceState.getInt("code");
        LogUtils.i(tag, "code:" + errorCode);
    }

    private void setupAnimation(int errorCode) {
        // Asset names come from the number: for 20, the animation is "data20.json" with its images
        // in "images/20/".
        String jsonData = "data" + errorCode + ".json";
        String path = "images" + "/" + errorCode + "/";
        lavResult.setImageAssetsFolder(path);
        lavResult.setAnimation(jsonData);
        lavResult.playAnimation();
    }

    @Override
    public void initViews(View view) {
        showErrorCode(errorCode);
    }

    @Override
    public void initData() {

    }

    public void showCodeOnUiThread(int errorCode) {
        // The views may only be changed on the main thread, so the update is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorCode(errorCode);
            }
        });
    }

    private void showErrorCode(int code) {
        LogUtils.i(tag, "setCode code " + code);
        // show_error is always hidden here, though its click listener is still attached.
        showError.setVisibility(View.GONE);
        showError.setOnClickListener(this);
        // Code 16 hides the image and both buttons and plays animation number 20, that is
        // "data20.json".
        if (code == 16) {
            mImageView.setVisibility(View.GONE);
            redetectView.setVisibility(View.GONE);
            showCorrectTest.setVisibility(View.GONE);
            lavResult.setVisibility(View.VISIBLE);
            setupAnimation(20);
        } else {
            // The else branch restores the views the animated case hides, because showErrorCode
            // can run again with a different code.
            lavResult.clearAnimation();
            lavResult.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            redetectView.setVisibility(View.VISIBLE);
            showCorrectTest.setVisibility(View.VISIBLE);
        }
        ErrorInfo errorInfo = ErrorInfoProvider.get(code);

        int imgRes = errorInfo.getImageRes();
        // A zero resource id skips the update, leaving the previous image or tip in place.
        if (imgRes != 0) {
            mImageView.setImageResource(imgRes);
        }

        int resId = errorInfo.getTipRes();
        if (resId != 0) {
            mTip.setText(resId);
        }
    }


    @Override
    public void initListeners(View rootView) {
        // The redetect button gets its own handler, so its clicks never reach onClick, which would
        // finish the activity.
        rootView.findViewById(R.id.redetect_view).setOnClickListener(this::onRedetectClicked);

        rootView.findViewById(R.id.show_correct_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ShowCorrectActivity.class));
            }
        });
    }


    private void onRedetectClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) return;
        if (AccountManager.isConnected()) {
            if (errorListener != null) {
                errorListener.onRedetect();
            }
        } else {
            DialogFactory.showDeviceUnconnectedDialog(activity, this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        errorListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.show_error) {
            // Builds "<root>/filterOut/<saveDirPath>/" with a trailing slash; with saveDirPath
            // "abc" the result is "<root>/filterOut/abc/".
            String saveDirPath = getArguments().getString("saveDirPath");
            String parent = FileDeleteUtil.getRootPath(Utils.getApp());
            String dir = "filterOut";
            String sourcePath = String.format("%s/%s/%s/", parent, dir, saveDirPath);
            LogUtils.e("mock root : " + sourcePath);
            DataFileUtils.open(activity, sourcePath);
        } else {
            // Reached for every view other than show_error, including the click listener given to
            // the unconnected dialog.
            activity.setResult(100);
            activity.finish();
        }
    }
}
