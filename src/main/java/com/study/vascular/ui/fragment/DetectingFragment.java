package com.study.vascular.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseFragment;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.detect.DetectCallback;
import com.study.vascular.core.detect.DetectManagerImpl;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.callback.DetectListener;
import com.study.vascular.ui.callback.LinkClickListener;
import com.study.vascular.ui.callback.TipListener;
import com.study.vascular.ui.activity.PersonalInfoActivity;
import com.study.vascular.ui.activity.ShowSupportDeviceActivity;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.ui.detect.contract.DetectContract;
import com.study.vascular.ui.detect.presenter.DetectingPresenter;
import com.study.vascular.ui.view.CircleView;
import com.study.vascular.ui.view.ECGView;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.MathUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.AppLauncher;
import com.study.vascular.utils.SpUtils;
import com.study.vascular.utils.BitmapUtils;
import com.obrora.extra.dialog.ExtraDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 检测界面
 */
public class DetectingFragment extends BaseFragment implements DetectCallback<DetectResult>, DetectContract.DetectingView {
    //用于显示头像
    @BindView(R.id.iv_avatar)
    CircleImageView mCivAvatar;

    @BindView(R.id.tv_age)
    TextView mTvAge;
    @BindView(R.id.tv_height)
    TextView mTvHeight;
    @BindView(R.id.tv_weight)
    TextView mTvWeight;
    @BindView(R.id.tv_sex)
    TextView mTvSex;
    @BindView(R.id.tv_hand)
    TextView mTvHand;
    @BindView(R.id.tv_change_info)
    TextView mTvChangeInfo;
    @BindView(R.id.tv_refresh_info)
    TextView mTvRefreshInfo;
    //当前用户显示
    @BindView(R.id.tv_current_user)
    TextView tvCurrentUser;
    @BindView(R.id.tv_count_down)
    TextView mTvCountdown;
    @BindView(R.id.cv_animation)
    CircleView mCvAnimation;
    @BindView(R.id.iv_detecting)
    LottieAnimationView mLavDetect;
    @BindView(R.id.v_ecg)
    ECGView vEcg;
    @BindView(R.id.v_ppg)
    ECGView vPpg;
    @BindView(R.id.lav_detecting)
    LottieAnimationView mPrepareView;
    @BindView(R.id.ll_overanimation)
    LinearLayout mLlOverAnimation;
    @BindView(R.id.lav_overanimation)
    LottieAnimationView mLavOverAnimation;
    @BindView(R.id.ll_prepare)
    LinearLayout mLlPrepare;
    @BindView(R.id.rl_detecting)
    RelativeLayout mRlDetecting;
    @BindView(R.id.tv_detecting_tip)
    TextView mTvTip;
    @BindView(R.id.rb_left_hand)
    RadioButton rbLeftHand;
    @BindView(R.id.rb_right_hand)
    RadioButton rbRightHand;

    /**
     * Seconds left on the countdown. onTimerTick lowers it from 30, resetDetect puts it back to
     * 30, and onDataFull passes its current value to the presenter.
     */
    private int secondsLeft = 30;
    /**
     * Counts tip animation ends within one loop. The listener stops the loop when it reaches 6,
     * that is after five completed animations.
     */
    private int animationIndex = 1;
    /**
     * Set by stopAnimation so that a late onAnimationEnd no longer advances animationIndex.
     */
    private boolean animationStopped;
    /**
     * True from stopDetection until the next startTimer. While it is set, onTimerTick, drawEcg and
     * drawPpg return early.
     */
    private boolean detectStopped;
    /**
     * Makes onError handle only the first error of a run. startDetection clears it, and the 5100
     * branch clears it again.
     */
    private boolean errorHandled;
    /**
     * Starts at 1 and is set back to 1 by resetDetect. isDetecting checks for 2, and
     * onHiddenChanged uses that to choose between restarting the timer and toggling the hand
     * animation.
     */
    private int detectState = 1;
    //数据回调次数
    private int responseCount;
    /**
     * Value of responseCount at the previous tick. If a tick finds both equal, no onReady arrived
     * during that second.
     */
    private int lastResponseCount;

    //主要是去计算时间用的
    private long startTime;
    /**
     * Tip texts. showTip reads entry index - 1, so tip animation 1 shows the first entry.
     */
    private String[] detectingTips;
    private DetectContract.DetectingBasePresenter presenter;
    private DetectListener detectListener;
    private TipListener tipListener;
    /**
     * Posts only the over-animation timeout. onDestroyView removes whatever is still queued on it.
     */
    private Handler mainHandler;
    private DetectResult detectResult;//最终数据的结果
    /**
     * 1 for left and 0 for right, read from the set_weare_hand preference. It picks the hand
     * preparation animation and offsets the tip animation assets by 6 for the right hand.
     */
    private int handSide;
    /**
     * Carries message 3 (start the tip loop) and message 4 (countdown tick). The handler holds the
     * fragment only through a weak reference.
     */
    private Handler timerHandler = new DetectHandler(this);
    /**
     * Kept so that setupAnimationListener and onDestroy remove the same instance from mLavDetect.
     */
    private Animator.AnimatorListener animatorListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detecting_v1;
    }

    @Override
    public void parseArguments(Bundle savedInstanceState) {
        mainHandler = new Handler();
        // Keeps the screen on during measurement. This class adds the flag and does not clear it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        presenter = new DetectingPresenter();
        addCallback(presenter);

        detectingTips = getResources().getStringArray(R.array.detecting_tips);
        // Either listener stays null when the host activity does not implement that interface.
        if (activity instanceof DetectListener) {
            detectListener = (DetectListener) activity;
        }
        if (activity instanceof TipListener) {
            tipListener = (TipListener) activity;
        }
        // The check keeps a repeated call from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {//注册事件
            EventBus.getDefault().register(this);
        }
    }

    public void onLazyLoad() {
    }

    @Override
    public void initViews(View view) {
        // Each chart gets its own horizontal range before any samples arrive through drawEcg and
        // drawPpg.
        vEcg.setRangeX(2400);
        vPpg.setRangeX(480);
        mTvTip.setText(detectingTips[0]);
        // The first run starts as soon as the views exist, but the countdown waits for the first
        // onReady callback. startTimeout arms the presenter timeout, which onError and
        // showOverAnimation disarm with cancelTimeout.
        startDetection();
        presenter.startTimeout();
    }

    /**
     * With no user, the name becomes empty and the avatar resets, but the sex, age, hand, height
     * and weight texts keep whatever they showed before.
     */
    private void updateUserInfo() {
        //显示当前用户
        UserInfoBean userInfo = getCurrentUser();
        String currentUser = userInfo == null ? "" : userInfo.getUsername();
        tvCurrentUser.setText(String.format(getString(R.string.current_user), currentUser));
        loadAvatar(userInfo);
        if (userInfo == null) {
            return;
        }

        // 设置用户信息
        mTvSex.setText(String.format(getString(R.string.sex_format), getSexText(userInfo)));
        mTvAge.setText(String.format(getString(R.string.age_format), userInfo.getAge()));
        // The hand text is read from the preference each time, not from handSide.
        mTvHand.setText(String.format(getString(R.string.hand_format), getHandName()));
        mTvHeight.setText(String.format(getString(R.string.height_format), userInfo.getHeight()));
        mTvWeight.setText(String.format(getString(R.string.weight_format), userInfo.getBodyweight()));
    }

    private String getHandName() {
        // 1, which is also the default when nothing is stored, means left; every other stored
        // value means right.
        int hand = SpUtils.getInt("set_weare_hand", 1);
        if (hand == 1) {
            return getString(R.string.hand_left);
        }
        return getString(R.string.hand_right);
    }

    private String getSexText(UserInfoBean userInfo) {
        // Sex 0 maps to female and any other value to male.
        return userInfo.getSex() == 0 ? getString(R.string.female) : getString(R.string.male);
    }

    /**
     * Falls back to the default avatar when there is no user, no photo path, or the bitmap cannot
     * be loaded.
     */
    private void loadAvatar(UserInfoBean userInfo) {
        if (userInfo == null) {
            // 无用户信息，显示默认头像
            mCivAvatar.setImageResource(R.drawable.ic_avatar_small);
            return;
        }
        String avatarPathName = userInfo.getUserPhoto();
        if ((!TextUtils.isEmpty(avatarPathName))) {
            Bitmap bitmap = BitmapUtils.loadBitmap(avatarPathName);
            if (bitmap != null) {
                mCivAvatar.setImageBitmap(bitmap);
            } else {
                mCivAvatar.setImageResource(R.drawable.ic_avatar_small);
            }
        } else {
            mCivAvatar.setImageResource(R.drawable.ic_avatar_small);
        }
    }

    private void updateHandAnimation() {
        mPrepareView.clearAnimation();
        // handSide 1 or -1 selects the left-hand assets in images/0/. Any other value, including
        // 0, selects the right-hand assets in images/6/.
        mPrepareView.setImageAssetsFolder(1 == handSide || -1 == handSide ? "images/0/" : "images/6/");
        mPrepareView.setAnimation(1 == handSide || -1 == handSide ? "left_hand.json" : "right_hand.json");
        mPrepareView.playAnimation();
    }

    private UserInfoBean getCurrentUser() {
        return UserInfoManager.getInstance().getUserInfo();
    }

    /**
     * The dialog hands the chosen user back to saveUserInfo.
     */
    private void editUserInfo() {
        // 弹出用户编辑对话框
        DialogFactory.showUserSelectDialog(activity, this::saveUserInfo);
    }

    /**
     * Stores the user, redraws the panel and posts event state 7 for other subscribers. This
     * fragment itself reacts only to states 6 and 9.
     */
    private void saveUserInfo(UserInfoBean userInfo) {
        UserInfoManager.getInstance().setUserInfo(userInfo);
        updateUserInfo();
        EventBus.getDefault().post(new EventBusBean(7));
    }

    /**
     * 重新测量
     */
    public void resetDetect(TipListener listener) {
        // Starts a new run after an earlier one. It rereads the hand, rearms the timeout, swaps in
        // the caller's tip listener, resets the countdown to 30 and shows the preparation layout
        // again before collecting data.
        refreshHandSelection();
        presenter.startTimeout();
        tipListener = listener;
        secondsLeft = 30;
        detectState = 1;
        mRlDetecting.setVisibility(View.GONE);
        setLayoutVisibility(mLlOverAnimation, View.GONE);
        setLayoutVisibility(mLlPrepare, View.VISIBLE);
        //开启数据的采集
        startDetection();
    }

    /**
     * Clearing errorHandled here lets onError react again in the new run. Zeroing both counters
     * makes onReady treat the next callback as the first, and checkDataArrived start fresh.
     */
    private void startDetection() {
        errorHandled = false;
        presenter.start(this);
        responseCount = 0;
        lastResponseCount = 0;
        vPpg.clear();
        vEcg.clear();
        presenter.pollData();
    }

    /**
     * Called for message 3. It resets the index to 1 and plays tip 1 with a fresh listener.
     */
    private void startAnimationLoop() {
        animationStopped = false;
        animationIndex = 1;
        setupAnimationListener();
        playTipAnimation(1);
    }

    private void setupAnimationListener() {
        // The previous run's listener comes off, so only one advances animationIndex.
        if (animatorListener != null) {
            mLavDetect.removeAnimatorListener(animatorListener);
        }
        animatorListener = null;
        // The listener only counts ends and does not start the next animation. Tips 2 to 5 are
        // played by onTimerTick and onDataReady.
        animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback can fire after the views are unbound, so a null view is
                // skipped.
                if (mLavDetect == null) {
                    return;
                }
                if (animationStopped) {
                    return;
                }
                animationIndex = animationIndex + 1;
                checkAnimationFinished(animationIndex);
            }
        };
        mLavDetect.addAnimatorListener(animatorListener);
    }

    private void checkAnimationFinished(int i) {
        // Stops the loop once the counter reaches 6, after five animation ends.
        if (i >= 6) {
            stopAnimation();
        }
    }

    /**
     * Besides clearing the animation, it drops any queued message 3, so a stopped run cannot
     * restart the tip loop from the queue.
     */
    private void stopAnimation() {
        animationStopped = true;
        if (mLavDetect != null) {
            mLavDetect.clearAnimation();
        }
        removeTimerMessages();
    }

    private void removeTimerMessages() {
        // 3：播放提示动画的消息
        timerHandler.removeMessages(3);
    }

    private void playTipAnimation(int index) {
        showTip(index);
        // The right hand (handSide 0) uses assets 7 to 12, so tip 3 plays data9.json from
        // images/9/; any other handSide plays data3.json from images/3/.
        int dataIndex = handSide == 0 ? index + 6 : index;
        String fileName = "data" + dataIndex + ".json";
        mLavDetect.setImageAssetsFolder("images/" + dataIndex + "/");
        mLavDetect.setAnimation(fileName);
        mLavDetect.playAnimation();
    }

    private void showTip(int index) {
        // index must be at least 1, since the array is read at index - 1.
        mTvTip.setText(detectingTips[index - 1]);
        notifyTipChanged(detectingTips[index - 1]);
    }

    /**
     * Forwards the tip to the host only when a listener was given.
     */
    private void notifyTipChanged(String text) {
        if (tipListener == null) {
            return;
        }

        tipListener.onTipChanged(text);
    }

    /**
     * Handles message 4 about once per second. It shows the new count and, at zero, hands 0 to
     * presenter.onCountdown. Otherwise it checks that data arrived, advances the tip every six
     * seconds and schedules the next tick.
     */
    private void onTimerTick() {
        if (detectStopped) {
            return;
        }
        secondsLeft--;
        // A tick that arrives after zero only logs.
        if (secondsLeft < 0) {
            LogUtils.d("TAG", "mSecond < 0 ");
            return;
        }
        showCountdown(secondsLeft);

        // At zero, stopTimer cancels the ticks and animations and no further tick is queued.
        if (secondsLeft == 0) {
            LogUtils.d("TAG", "end time " + System.currentTimeMillis());
            stopTimer();
            presenter.onCountdown(secondsLeft);
            return;
        }
        // If data stopped, onError sets detectStopped through stopDetection. The tick still queued
        // below then returns at once.
        checkDataArrived();
        // The tip advances every six seconds: 24 left plays tip 2, 18 plays 3, 12 plays 4 and 6
        // plays 5. Tip 6 never comes from here because zero returns above.
        if (secondsLeft % 6 == 0) {
            playTipAnimation(6 - (secondsLeft / 6));
        }
        long currentStamp =System.currentTimeMillis();
        //开始、现在
        long elapsed=currentStamp - startTime;
        // Elapsed time this tick should have reached, for example 3000 ms when 27 seconds are
        // left.
        long expected=( (30 - (secondsLeft )) * 1000);
        // Both branches come to expected + 990 - elapsed. With 27 left and 3040 ms elapsed the
        // next tick waits 950 ms; with 2980 ms elapsed it waits 1010 ms. Each tick therefore aims
        // 10 ms before the next whole second from startTime, and lateness does not build up. A
        // negative delay is run by Handler without delay.
        long intervalTime;
        //无论操作复杂还是简单都需要按照每1s回调一次在处理
        if(elapsed > expected ){
            //已超时，缩短下一次间隔进行补偿
            intervalTime = (1000 - (elapsed-expected)-10);
        }else{
            intervalTime = expected - elapsed + 1000 -10;
        }

        // 4：刷新倒计时的消息
        timerHandler.sendEmptyMessageDelayed(4
                , intervalTime);
    }

    /**
     * Error 11 falls to the default branch of onError and reports state 11.
     */
    public void checkDataArrived() {
        /**
         * 数据丢失处理
         */
        if (lastResponseCount == responseCount) {
            //已经一秒钟没接收到数据了
            LogUtils.d("TAG", "已经一秒钟没接收到数据了");
            onError(11);
        } else {
            lastResponseCount = responseCount;
        }
    }

    /**
     * Runs on the posting thread, since no thread mode is given. State 3 stops the timer and, when
     * a DetectListener exists, ends the run as error -10. disconnectDevice posts a state-3 device
     * itself, but that repost reaches onError while errorHandled is already set and returns there.
     */
    @Subscribe
    public void onEventFragmentThread(BltDevice device) {
        //蓝牙断开需要做提示了
        if (device.getDeviceConnectState() == 3) {
            LogUtils.d(tag, "收到蓝牙断连");
            stopTimer();
            if (detectListener == null) {
                return;
            }
            LogUtils.d("onEventFragmentThread ");
            onError(-10);
        }
    }

    /**
     * Delivered on the main thread. State 6 redraws the user panel and state 9 stops the run with
     * code 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserThread(EventBusBean eventBusBean) {
        if (eventBusBean.getState() == 6) {
            updateUserInfo();
        }

        if (eventBusBean.getState() == 9) {
            stopDetection(1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment while detectState is 2 restarts the timer. Otherwise the hand
        // preparation animation pauses while hidden and plays again when shown.
        if (!hidden && isDetecting()) {
            LogUtils.d("TAG", "!hidden && isDetecting() ");
            startTimer();
        }
        if (mPrepareView != null && !isDetecting()) {
            if (hidden) {
                mPrepareView.clearAnimation();
            } else {
                mPrepareView.playAnimation();
            }
        }
    }

    /**
     * Starts the visible countdown. The first tick is scheduled 1000 ms out and later ticks are
     * measured against startTime, and message 3 starts the tip loop at once. secondsLeft is not
     * reset here, and detectStopped is cleared here rather than in startDetection, so chart data
     * stays ignored until the first onReady.
     */
    private void startTimer() {
        detectStopped = false;
        showCountdown(30);
        mCvAnimation.setMaxTime(30);
        mCvAnimation.start();
        startTime = System.currentTimeMillis();
        LogUtils.d("TAG", "start time " + startTime);
        timerHandler.sendEmptyMessageDelayed(4, 1000);
        mTvTip.setText(detectingTips[0]);
        //播放提示动画
        timerHandler.sendEmptyMessage(3);
    }

    private void showCountdown(int i) {
        // The formatted count goes to MathUtils.buildSizeSpan with the range from index 2 to one
        // before the end, and with the sp_30 size converted to pixels.
        String countdownText = MessageFormat.format(getString(R.string.tip_count_down), i);
        int size = (int) getResources().getDimension(R.dimen.sp_30);
        SpannableString spannableString = MathUtils.buildSizeSpan(countdownText, 2, countdownText.length() - 1, size);
        mTvCountdown.setText(spannableString);
    }

    private boolean isDetecting() {
        return detectState == 2;
    }

    @Override
    public void onResume() {
        // Each resume reloads the user panel and the hand choice from storage, so changes made in
        // other screens show up here.
        super.onResume();
        if (mPrepareView != null) {
            mPrepareView.playAnimation();
        }
        updateUserInfo();
        refreshHandSelection();
        LogUtils.d(tag, "onResume  ");
    }

    private void refreshHandSelection() {
        // handSide 0 checks the right button and any other value checks the left.
        handSide = SpUtils.getInt("set_weare_hand", 1);
        updateHandAnimation();
        if (handSide == 0) {
            rbRightHand.setChecked(true);
        } else {
            rbLeftHand.setChecked(true);
        }
    }

    @Override
    public void onPause() {
        // Pauses the hand preparation animation while the fragment is not in front.
        super.onPause();
        if (mPrepareView != null) {
            mPrepareView.clearAnimation();
        }
    }

    public void onRightClick(View view) {
    }

    @Override
    public void onDestroyView() {
        // Stops the run with code 1 and releases both charts. Removing mainHandler callbacks keeps
        // a pending over-animation timeout from running after the views are gone.
        LogUtils.d(tag, "触发界面销毁");
        mCvAnimation.stop();
        stopDetection(1);
        if (null != vEcg) {
            vPpg.release();
            vEcg.release();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Ends a run with the given code. detectStopped makes later ticks and chart data no-ops, the
     * presenter is stopped and told the code, and stopTimer cancels queued ticks and tip messages.
     * It can run more than once per run, for example from onError and then from onDestroyView.
     */
    private void stopDetection(int errorCode) {
        detectStopped = true;
        presenter.stop();
        presenter.onDetectEnd(errorCode);
        vEcg.stop();
        vPpg.stop();
        stopTimer();
    }

    public void stopTimer() {
        LogUtils.d("TAG", "stopTimer ");
        if (mCvAnimation != null) {
            mCvAnimation.stop();
        }
        // A pending countdown tick (4) would run on into the next run's countdown.
        timerHandler.removeMessages(4);
        stopAnimation();
    }

    @Override
    public void onDestroy() {
        // Final cleanup. It removes every queued message 3 and 4, detaches the animator listener
        // and unregisters the EventBus subscription made in parseArguments.
        super.onDestroy();
        presenter.cancelTimeout();
        timerHandler.removeCallbacksAndMessages(null);
        if (mLavDetect != null) {
            mLavDetect.removeAnimatorListener(animatorListener);
        }
        EventBus.getDefault().unregister(this); //取消注册
    }

    @Override
    public void drawEcg(CopyOnWriteArrayList<Double> datas, double xStep) {
        // Samples go to channel 0 of the ECG chart and are dropped after stopDetection.
        if (vEcg == null) {
            return;
        }
        if (detectStopped) {
            return;
        }
        vEcg.addData(datas, xStep, 0);
    }

    @Override
    public void drawPpg(CopyOnWriteArrayList<Double> datas, double xStep) {
        // Same as drawEcg, but for channel 1 of the PPG chart.
        if (vPpg == null) {
            return;
        }

        if (detectStopped) {
            return;
        }

        vPpg.addData(datas, xStep, 1);
    }

    @Override
    public void onSaveComplete() {
        // Pending uploads start before the result is handed on. The result passed to onResultReady
        // is the one handleResult stored on code 0; without it, the method only logs.
        HiResearchUploader.getInstance().uploadPending();
        LogUtils.d(tag, "Ecg 保存成功");
        if (detectResult != null) {
            detectListener.onResultReady(detectResult);
        } else {
            LogUtils.d(tag, "结果界面跳转失败,数据为空");
        }
    }

    @Override
    public void onSaveFailed() {
        LogUtils.d(tag, "Ecg 保存失败");
    }

    @Override
    public void onTimeout() {
        // A presenter timeout reports state 1 through error 2004.
        onError(2004);
    }

    @Override
    public void onDataReady() {
        // Hides the countdown and plays tip 2, then overwrites the tip text with keep_detect. The
        // host listener still receives tip 2's text from showTip.
        mCvAnimation.setVisibility(View.INVISIBLE);
        mTvCountdown.setVisibility(View.INVISIBLE);
        playTipAnimation(2);
        mTvTip.setText(R.string.keep_detect);
    }

    @Override
    public void onDataInsufficient() {
        // The presenter is stopped here because the 5100 branch of onError skips stopDetection.
        // The timer and charts keep running, and errorHandled is cleared again for a later error.
        presenter.stop();
        onError(5100);
    }

    @Override
    public void onReady() {
        //需要等待数据完全都刷新好之后，才能正式开始算时间

        if (responseCount == 0) {
            // The first callback of a run switches to the detecting layout and starts the timer.
            // This is posted to the UI thread because the callback may come from another thread.
            LogUtils.d(tag, "responseCount == 0 ");
            activity.runOnUiThread(() -> {
                resumeDetection();
            });
        }
        // This is counted on every call so checkDataArrived can tell whether data kept
        // arriving. startDetection resets it to 0, so a new run waits for its own first callback
        // again.
        responseCount++;
    }

    @Override
    public void onDataFull() {
        // Passes the seconds still left to the presenter, the same call the countdown makes with
        // 0.
        presenter.onCountdown(secondsLeft);
    }

    @Override
    public void onError(int errorCode) {
        // Handles only the first error of a run. It cancels the timeout, stops the run for every
        // code except 5100 and reports a DetectListener state; some codes also disconnect the
        // device or open a dialog. For example, 2004 and 4001 both report state 1, 1002 and 1003
        // report 12 and disconnect, and unlisted codes such as 11 report 11.
        if (errorHandled) {
            return;
        }

        errorHandled = true;
        LogUtils.d(tag, "onErrorCode " + errorCode);
        presenter.cancelTimeout();
        if (errorCode != 5100) {
            stopDetection(errorCode);
        }
        switch (errorCode) {
            // -10, 2000 and 2001 all report state 6, but only 2000 disconnects the device.
            case -10:
                detectListener.onState(6);
                break;
            case 2003:
                detectListener.onState(9);
                break;
            case 1002:
                detectListener.onState(12);
                disconnectDevice();
                break;
            case 2004:
            case 4001:
                detectListener.onState(1);
                break;
            case 1000:
                detectListener.onState(13);
                showPermissionDialog();
                break;
            case 1001:
                detectListener.onState(15);
                break;
            case 1003:
                detectListener.onState(12);
                disconnectDevice();
                break;
            case 2000:
                detectListener.onState(6);
                disconnectDevice();
                // The message is buildSupportDeviceSpan, whose tail opens the supported-device
                // list. Confirming the dialog opens the health app through AppLauncher.
                new ExtraDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_note)
                        .setSpannableMessage(buildSupportDeviceSpan())
                        .setOnConfirmListener(this::onSupportDeviceClick)
                        .create()
                        .show(activity.getFragmentManager(), tag);
                break;
            case 3002:
                detectListener.onState(14);
                break;
            case 3000:
                detectListener.onState(8);
                break;
            case 3001:
                detectListener.onState(7);
                break;
            case 4004:
                detectListener.onState(2);
                break;
            // 5100 clears errorHandled, so the next error in the same run is still handled.
            case 5100:
                errorHandled = false;
                detectListener.onState(16);
                break;
            case 4003:
            case 4006:
                detectListener.onState(4);
                break;
            case 5003:
                detectListener.onState(3);
                break;
            case 2001:
                detectListener.onState(6);
                new ExtraDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_note)
                        .setMessage(R.string.forward_to_huawei_health)
                        .setOnConfirmListener(this::onHuaweiHealthClick)
                        .create()
                        .show(activity.getFragmentManager(), tag);
                break;
            default:
                LogUtils.w(tag, "默认情况");
                detectListener.onState(11);
                break;
        }
    }

    /**
     * Rapid repeat taps are dropped by ClickFilter. Editing needs an existing user. The hand
     * buttons store 1 for left or 0 for right under set_weare_hand and redraw the hand animation
     * at once. tv_refresh_info opens the personal info screen with the current user, which may be
     * null.
     */
    @OnClick({R.id.tv_change_info, R.id.tv_refresh_info, R.id.rb_left_hand, R.id.rb_right_hand})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_change_info:
                if (getCurrentUser() == null) {
                    return;
                }
                editUserInfo();
                break;
            case R.id.rb_left_hand:
                handSide = 1;
                SpUtils.putInt("set_weare_hand", handSide);
                updateHandAnimation();
                break;
            case R.id.rb_right_hand:
                handSide = 0;
                SpUtils.putInt("set_weare_hand", handSide);
                updateHandAnimation();
                break;
            case R.id.tv_refresh_info:
                PersonalInfoActivity.start(activity, getCurrentUser(), 0);
                break;
        }
    }

    /**
     * Both dialog confirmations open the same app through AppLauncher.
     */
    private void onSupportDeviceClick(View view) {
        AppLauncher.openHuaweiHealth(activity);
    }

    private void onHuaweiHealthClick(View view) {
        AppLauncher.openHuaweiHealth(activity);
    }

    /**
     * Dispatches timer messages back to the fragment. Once the fragment has been collected,
     * messages are ignored.
     */
    private static class DetectHandler extends Handler {
        private WeakReference<DetectingFragment> fragmentRef;

        DetectHandler(DetectingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null) {
                return;
            }

            DetectingFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            int what = msg.what;
            // 3：播放提示动画
            if (what == 3) {
                fragment.startAnimationLoop();
            }

            // 4：刷新倒计时
            if (what == 4) {
                fragment.onTimerTick();
            }
        }
    }

    private SpannableString buildSupportDeviceSpan() {
        // The link and colour spans cover the last 11 characters of the joined text, so they line
        // up with the check_support_device_simple wording only while that wording keeps this
        // length.
        String content = getString(R.string.forward_to_huawei_health_app_2) + getString(R.string.check_support_device_simple);
        SpannableString spannableString = new SpannableString(content);
        LinkClickListener linkClickListener = new LinkClickListener() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(activity, ShowSupportDeviceActivity.class));
            }
        };

        spannableString.setSpan(linkClickListener, content.length() - 11, content.length(), Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置链接文字的颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        spannableString.setSpan(colorSpan, content.length() - 11, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public String getSaveDirName() {
        // The casts assume the presenter is a DetectingPresenter whose manager is a
        // DetectManagerImpl. Anything else throws ClassCastException.
        return ((DetectManagerImpl) ((DetectingPresenter) presenter).getDetectManager()).getFileName();
    }

    /**
     * Marks the device disconnected in three places (AccountManager, the devcie_state preference
     * and the device itself) and posts it, so every BltDevice subscriber sees state 3. With no
     * connected device, nothing changes.
     */
    private void disconnectDevice() {
        // 断开连接
        BltDevice device = BltDeviceManager.getInstance().getConnectedDevice();
        if (device != null) {
            LogUtils.w(tag, "有异常，断开本地连接");
            AccountManager.setConnectState(3);
            SpUtils.putInt("devcie_state", 3);
            device.setDeviceConnectState(3);
            EventBus.getDefault().post(device);
        }
    }

    /**
     * Shown for error 1000. Confirming opens the health app.
     */
    private void showPermissionDialog() {
        new ExtraDialog.Builder(activity)
                .setTitle(R.string.dialog_title_request_permission)
                .setMessage(R.string.forward_to_huawei_health_app_1)
                .setOnConfirmListener(this::openPermissionSettings)
                .create()
                .show(activity.getFragmentManager(), tag);
    }

    private void openPermissionSettings(View v) {
        AppLauncher.openHuaweiHealth(activity);
    }

    @Override
    public void onResult(int errorCode, DetectResult result) {
        // onResult may arrive off the main thread, so handling moves to the UI thread.
        activity.runOnUiThread(() -> handleResult(errorCode, result));
    }

    private void handleResult(int errorCode, DetectResult result) {
        // Code 0 keeps the result and ends the run normally, and 10020 shows the over animation.
        // Every other code, 5003 included, goes to onError.
        if (detectListener == null) {
            return;
        }
        LogUtils.d(tag, "code " + errorCode + " result " + result);
        if (errorCode == 0) {
            detectResult = result;
            stopDetection(errorCode);
        } else if (errorCode == 5003) {
            onError(errorCode);
        } else if (errorCode == 10020) {
            showOverAnimation();
        } else {
            onError(errorCode);
        }
    }

    private void showOverAnimation() {
        // The presenter timeout is replaced by a 3000 ms check. If the over-animation layout is
        // still visible then, the run fails with 2004.
        presenter.cancelTimeout();
        setLayoutVisibility(mLlPrepare, View.GONE);
        mRlDetecting.setVisibility(View.GONE);
        setLayoutVisibility(mLlOverAnimation, View.VISIBLE);
        mLavOverAnimation.setImageAssetsFolder("images/overanimation/");
        mLavOverAnimation.setAnimation("overanimation.json");
        mLavOverAnimation.playAnimation();
        //动画播放超时判断
        mainHandler.postDelayed(this::onOverAnimationTimeout, 3000L);
    }

    private void onOverAnimationTimeout() {
        // If something hid the layout first, such as resetDetect or resumeDetection, the check
        // does nothing.
        int visibility = mLlOverAnimation.getVisibility();
        if (visibility == View.VISIBLE) {
            LogUtils.d(tag, "1.6秒质量判断超时");
            onError(2004);
        }
    }

    private void resumeDetection() {
        // The runOnUiThread post can run while the screen is closing, so it returns when the
        // activity or the fragment is going away.
        if (activity.isFinishing() || activity.isDestroyed() || this.isRemoving() || this.isDetached()) {
            return;
        }

        setLayoutVisibility(mLlPrepare, View.GONE);
        setLayoutVisibility(mLlOverAnimation, View.GONE);
        mRlDetecting.setVisibility(View.VISIBLE);
        if (mLavOverAnimation != null) {
            mLavOverAnimation.clearAnimation();
        }
        startTimer();
    }

    private void setLayoutVisibility(LinearLayout layout, int visibility) {
        if (layout == null) {
            return;
        }
        layout.setVisibility(visibility);
    }

}
