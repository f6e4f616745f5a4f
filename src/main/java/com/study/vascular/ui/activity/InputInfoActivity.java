/*
 * Collects a new person's profile (name, sex, birth date, height, weight, optional avatar,
 * handedness and, when joining, a city) and submits it either to join the research project or to
 * add a friend or relative. The launch flag read in parseIntent picks the mode: it sets the button
 * label, whether a city is required, how back presses behave and which path a submit takes.
 * Joining runs joinProject, then a ParseLoginTask, then saveUserInfo. Adding a friend calls
 * saveUserInfo directly. The pickers, text watchers and activity results all write to fields that
 * onNextClicked copies into the single shared userInfo bean.
 */
package com.study.vascular.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.Birthday;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.callback.JoinProjectView;
import com.study.vascular.ui.detect.presenter.ParseLoginTask;
import com.study.vascular.ui.detect.contract.SaveContract;
import com.study.vascular.ui.detect.contract.UserInfoView;
import com.study.vascular.ui.detect.presenter.JoinProjectPresenter;
import com.study.vascular.ui.detect.presenter.SavePresenter;
import com.study.vascular.ui.detect.presenter.UserInfoUploader;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.FileUtils;
import com.study.vascular.utils.NameUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.SpUtils;
import com.study.vascular.utils.StudyIdUtils;
import com.study.vascular.utils.ToastUtils;
import com.obrora.extra.dialog.PickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.nereo.multi_image_selector.MultiImageSelector;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人信息页
 */
public class InputInfoActivity extends BaseActivity implements TextWatcher, JoinProjectView, SaveContract.SaveView, UserInfoView {
    /**
     * Both permissions are checked and requested together before the image picker opens, because
     * it can take a photo with the camera as well as choose one from storage.
     */
    private static final String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    @BindView(R.id.btn_next)
    Button mBtnNext;
    // 头像
    @BindView(R.id.iv_mine_photo)
    CircleImageView mCivAvatar;
    // 姓名
    @BindView(R.id.tv_nickname_head)
    TextView mTvHeadName;
    //年龄
    @BindView(R.id.tv_age_head)
    TextView mTvHeadAge;
    //身高
    @BindView(R.id.tv_height_head)
    TextView mTvHeadHeight;
    // 体重
    @BindView(R.id.tv_weight_head)
    TextView mTvHeadWeight;
    @BindView(R.id.tv_nickname)
    TextView mTvName;
    @BindView(R.id.tv_age)
    TextView mTvAge;
    @BindView(R.id.tv_height)
    TextView mTvHeight;
    @BindView(R.id.tv_weight)
    TextView mTvWeight;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.ll_city)
    RelativeLayout llCity;
    @BindView(R.id.tv_city)
    TextView tvCity;
    /**
     * Only the nickname dialog sets this, or initViews with a random name when joining, so in
     * add-friend mode it stays null until a nickname is picked and the button stays disabled.
     */
    private String username;
    private boolean exitPending = false;

    /**
     * 性别
     */
    private String gender = "";
    /**
     * Placeholder only: parseIntent replaces it with the current year minus 46, which is the year
     * the birthday picker opens on.
     */
    private int birthYear = -1;
    private int birthMonth = 1;
    private int birthDay = 1;
    /**
     * These defaults only seed the pickers; the button needs non-empty height and weight text, and
     * that text is set only by setHeight and setWeight, so a submitted value was always picked.
     */
    private int weight = 60;
    private int height = 170;
    /**
     * 省
     */
    private String province = "";
    /**
     * 市
     */
    private String city = "";
    /**
     * 头像路径
     */
    private String avatarPath = "";
    private SavePresenter localSavePresenter;
    private UserInfoBean userInfo;
    private JoinProjectPresenter joinProjectPresenter;
    private Bundle extras;
    /**
     * Kept in a field so onDestroy can release a login task that is still running when the page
     * closes.
     */
    private ParseLoginTask loginTask;
    private UserInfoUploader friendPresenter;

    /**
     * 1-加入研究，2-添加亲友
     */
    private int flag = 2;
    /**
     * 惯用手，1为左手，0为右手
     */
    private int handedness = 1;

    /**
     * 跳转到填写信息页
     */
    public static void start(Context context, int flag) {
        // Without a bundle, extras stays null; navigateToMain then builds a fresh one and
        // goToLogin passes the null along.
        Intent starter = new Intent(context, InputInfoActivity.class);
        starter.putExtra("key_flag", flag);
        context.startActivity(starter);
    }

    /**
     * The bundle travels under "bundle" and is forwarded unchanged to MainActivity or the login
     * page once the flow finishes.
     */
    public static void startWithBundle(Context context, int flag, Bundle bundle) {
        Intent starter = new Intent(context, InputInfoActivity.class);
        starter.putExtra("key_flag", flag);
        starter.putExtra("bundle", bundle);
        context.startActivity(starter);
    }

    @Override
    public void initData() {
        // All four value rows re-run refreshNextEnabled on every text change, so setting text from
        // a picker also updates the button.
        mTvName.addTextChangedListener(this);
        mTvAge.addTextChangedListener(this);
        mTvHeight.addTextChangedListener(this);
        mTvWeight.addTextChangedListener(this);
    }

    /**
     * 改变下一步按钮的可用状态
     */
    private void refreshNextEnabled() {
        // City is required only when joining: for flag 1 the last clause needs a non-empty city,
        // and for any other flag it is always true. For example, in add-friend mode with name,
        // sex, birth date, height and weight set but no city, the button is enabled.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(gender)
                    && mTvAge.getText().length() > 0
                    && mTvHeight.getText().length() > 0
                    && mTvWeight.getText().length() > 0
                    &&(flag == 1 && !city.isEmpty() || flag != 1)) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    @Override
    public void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing key gives -1, which matches neither mode: the button label is left unchanged
        // and back presses use the double-press exit.
        flag = intent.getIntExtra("key_flag", -1);
        extras = intent.getBundleExtra("bundle");
        localSavePresenter = new SavePresenter();
        addCallback(localSavePresenter);
        friendPresenter = new UserInfoUploader();
        addCallback(friendPresenter);
        // The bean's flag is the inverse of the launch flag: 0 for joining, 1 for adding a friend.
        userInfo = new UserInfoBean();
        if (flag == 1) {
            joinProjectPresenter = new JoinProjectPresenter();
            addCallback(joinProjectPresenter);
            userInfo.setFlag(0);
        } else {
            userInfo.setFlag(1);
        }
        userInfo.setEffective(1);
        // Gives a default birth year 46 years before the current one; birthMonth and birthDay keep
        // their field defaults of 1.
        birthYear = DateUtils.getCurrentYear() - 46;
    }

    @Override
    public void initViews() {
        setTitleText("");
        // The two ifs cover only flags 1 and 2; any other value keeps the layout's label and hides
        // the city row.
        if (flag == 2) {
            mBtnNext.setText(R.string.save);
        }
        if (flag == 1) {
            mBtnNext.setText(R.string.btn_join_project);
            // Joining fills in a random nickname prefixed "xgjk_", so a joining user does not have
            // to pick a name before the button can enable.
            username = "xgjk" + "_" + NameUtils.randomName();
            mTvName.setText(username);
            vLine.setVisibility(View.VISIBLE);
            llCity.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.btn_next})
    public void onNextClicked(View view) {
        LogUtils.d(tag, "onNextClicked timeStamp " + System.currentTimeMillis());
        // Repeated taps within the filter's window are dropped, so a double tap cannot submit
        // twice.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        // Offline taps return before showLoading, so no spinner is left on screen.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            return;
        }
        // The loading indicator stays up through the whole asynchronous chain; it is hidden in
        // onSaveSuccess, showSaveFailure, onJoinProjectFail or onDestroy.
        showLoading();
        userInfo.setUsername(username);
        userInfo.setBirthDate(String.format(getString(R.string.birthday_format), birthYear, birthMonth, birthDay));
        userInfo.setHeight(height);
        userInfo.setBodyweight(weight);
        // Age is worked out from the formatted birth-date string set two lines above, so it must
        // be set after setBirthDate.
        userInfo.setAge(DateUtils.calcAge(userInfo.getBirthDate()));
        userInfo.setUserPhoto(avatarPath);
        userInfo.setPhoneNumber("");
        userInfo.setTime(System.currentTimeMillis());
        userInfo.setUserStudyId(UserInfoManager.getInstance().getUserStudyId());
        userInfo.setProvince(province);
        userInfo.setCity(city);
        LogUtils.d(tag, " userStudyId " + userInfo.getUserStudyId());
        userInfo.setAccountId(StudyIdUtils.get("account"));
        // Anything other than the male label maps to 0; an empty gender cannot reach here, because
        // refreshNextEnabled keeps the button disabled until a sex is chosen.
        if (gender.equals(getString(R.string.male))) {
            userInfo.setSex(1);
        } else {
            userInfo.setSex(0);
        }
        // Joining does not save the bean yet; it is saved only after the project join and the
        // ParseLoginTask in showSessionExpired succeed.
        if (flag == 1) {
            LogUtils.d(tag, "onNextClicked 加入研究 mUserInfoBean " + userInfo);
            joinProjectPresenter.joinProject(AppConfig.PROJECT_ID);
        } else {//添加亲友
            LogUtils.d(tag, "onNextClicked 添加亲友 mUserInfoBean " + userInfo);
            friendPresenter.saveUserInfo(userInfo);
        }
    }

    @OnClick({R.id.ll_avatar, R.id.ll_nickname, R.id.ll_sex, R.id.ll_birthday, R.id.ll_height, R.id.ll_weight,
            R.id.ll_city, R.id.rb_left_hand, R.id.rb_right_hand, R.id.rb_female, R.id.rb_male})
    public void onViewClicked(View view) {
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        // The sex buttons refresh the button state because gender is not a watched text view; the
        // handedness buttons do not need to, since handedness is not part of the check.
        switch (view.getId()) {
            case R.id.ll_avatar:
                // 上传头像
                jumpToAlbum();
                break;
            case R.id.ll_nickname:
                pickNickname();
                break;
            case R.id.ll_birthday:
                pickBirthday();
                break;
            case R.id.ll_city:
                // Request code 310 is matched in onActivityResult to read back the chosen province
                // and city.
                startActivityForResult(new Intent(this, ProvincePickerActivity.class), 310);
                break;
            case R.id.ll_height:
                pickHeight();
                break;
            case R.id.ll_weight:
                pickWeight();
                break;
            case R.id.rb_female:
                gender = getString(R.string.female);
                refreshNextEnabled();
                break;
            case R.id.rb_left_hand:
                handedness = 1;
                break;
            case R.id.rb_right_hand:
                handedness = 0;
                break;
            case R.id.rb_male:
                gender = getString(R.string.male);
                refreshNextEnabled();
                break;
            default:
                break;
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again with request code 10001 once
     * both permissions are granted, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(10001)
    private void jumpToAlbum() {
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            openImagePicker();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.needPermission), 10001, PERMISSIONS);
        }
    }

    @Override
    public String getPermanentlyDeniedMessage() {
        // Fills the "$1" placeholder in the rationale text with the description of the storage and
        // camera permissions.
        return getString(R.string.rationale).replace("$1",getString(R.string.permission_storage_camera));
    }

    private void openImagePicker() {
        // The selector is set up for a single image, with camera capture and nothing preselected.
        // Request code 1 sends its result to handleAlbumResult.
        MultiImageSelector multiImageSelector = MultiImageSelector.create(this);
        // show camera
        multiImageSelector.showCamera(true);
        // max select image count
        multiImageSelector.count(1);
        // already selected image paths
        multiImageSelector.origin(new ArrayList<String>(0));
        multiImageSelector.multi();
        multiImageSelector.start(this, 1);
    }

    private void pickNickname() {
        // The dialog opens with the current name, and its callback both stores the name and shows
        // it, which fires the text watcher.
        DialogFactory.showNicknameDialog(this, username, (nickname) -> setNickname(nickname));
    }

    private void setNickname(String nickname) {
        username = nickname;
        mTvName.setText(username);
    }

    /**
     * 选择生日
     */
    private void pickBirthday() {
        DialogFactory.showBirthdayPicker(this, new Birthday(birthYear, birthMonth, birthDay), (year, month, day) -> setBirthday(year, month, day));
    }

    private void setBirthday(int year, int month, int day) {
        // The year is passed as a string because MessageFormat would otherwise group the digits by
        // locale, for example showing 1978 as "1,978". This row shows a date, not an age, and
        // setting it fires the text watcher.
        mTvAge.setText(MessageFormat.format("{0}年{1}月{2}日", String.valueOf(year), month, day));
        birthYear = year;
        birthMonth = month;
        birthDay = day;
    }

    /**
     * Only the numeric value is used; the picker and the valueText argument are ignored.
     */
    private void onHeightPicked(PickerDialog picker, Integer value, int valueText) {
        setHeight(value.intValue());
    }

    private void pickHeight() {
        DialogFactory.showHeightPicker(this, height, (picker, value, valueText) -> onHeightPicked(picker, value, valueText));
    }

    private void setHeight(int newHeight) {
        height = newHeight;
        // Heights stay below 1000, so MessageFormat's digit grouping never applies here, and 170
        // shows as "170cm".
        mTvHeight.setText(MessageFormat.format("{0}{1}", newHeight, "cm"));
    }

    private void onWeightPicked(PickerDialog picker, Integer value, int valueText) {
        setWeight(value.intValue());
    }

    private void pickWeight() {
        DialogFactory.showWeightPicker(this, weight, (picker, value, valueText) -> onWeightPicked(picker, value, valueText));
    }

    private void setWeight(int newWeight) {
        weight = newWeight;
        mTvWeight.setText(weight + "kg");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by the request codes used when each screen was started: 1 for the
        // image picker and 310 for the province picker. Cancelled results leave the page
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            handleAlbumResult(data);
        } else if (resultCode == RESULT_OK && requestCode == 310) {
            readCityResult(data);
            refreshNextEnabled();
        }
    }

    private void readCityResult(Intent data) {
        String newProvince = data.getStringExtra("province");
        String newCity = data.getStringExtra("city");
        // The row shows "province/city". The button state is refreshed afterwards in
        // onActivityResult because the city is not a watched text view.
        tvCity.setText(newProvince + '/' + newCity);
        province = newProvince;
        city = newCity;
    }

    private void handleAlbumResult(Intent data) {
        // An empty list is ignored silently; only an empty first path shows the missing-picture
        // toast.
        List<String> avatarList = data.getStringArrayListExtra("select_result");
        if (avatarList.size() > 0) {
            String imagePath = avatarList.get(0);
            if (!TextUtils.isEmpty(imagePath)) {
                loadAvatar(imagePath);
            } else {
                // 路径不存在 数据出错
                ToastUtils.showShortToast(getString(R.string.this_pic_have_not_exist_in));
            }
        }
    }

    /**
     * 加载用户圆形普通头像
     */
    private void loadAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A fresh target path is made for each pick, and loadBitmap is given both the new path and
        // the picked one.
        String newPath = FileUtils.createAvatarPath();
        LogUtils.d(tag, " handleImage newPath " + newPath);
        // A null bitmap leaves both the shown avatar and avatarPath unchanged, so an earlier good
        // avatar is kept.
        Bitmap bitmap = FileUtils.loadBitmap(newPath, path);
        if (bitmap == null) {
            return;
        }
        mCivAvatar.setImageBitmap(bitmap);
        // Recorded only after the bitmap loads, so the bean is sent with the new path only when an
        // image was actually shown.
        avatarPath = newPath;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-checks on every edit; the before and after hooks have nothing to do.
        refreshNextEnabled();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void navigateBack() {
        // In add-friend mode, an enabled button means the form is complete, so the user is asked
        // before the input is thrown away; an incomplete form just closes.
        if (flag == 2) {
            if (mBtnNext.isEnabled()) {
                DialogFactory.showAbandonAddDialog(this);
            } else {
                finish();
            }
        } else {
            // 两秒内双击返回退出app
            exitOnDoubleBack();
        }
    }

    private void exitOnDoubleBack() {
        // The first press arms exitPending and shows a hint; a second press before the 2000 ms
        // timer clears the flag exits the whole app through ActivityStack.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, getString(R.string.text_exit_back2),
                Toast.LENGTH_SHORT).show();
            // 如果2秒没有再次点击返回按钮就将状态还原
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            ActivityStack.getInstance().exitApp();
        }
    }

    @Override
    public void onSaveSuccess() {
        // Handedness is not part of the bean; it is stored in preferences here, and only after a
        // save succeeds.
        hideLoading();
        LogUtils.d(tag, "个人信息保存成功");
        // 保存惯用手
        SpUtils.put("set_weare_hand", handedness);
        if (flag == 1) {
            showToast("加入成功");
            navigateToMain();
        } else {
            showToast("添加成功");
            finish();
        }
    }

    private void navigateToMain() {
        // The completed bean becomes the current user before MainActivity opens, and key_flag 1 is
        // added to the forwarded bundle.
        UserInfoManager.getInstance().setUserInfo(userInfo);
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt("key_flag", 1);
        ActivityNavigator.navigate(this, MainActivity.class, extras);
        finish();
    }

    @Override
    public void onSaveFailed() {
        LogUtils.d(tag, "个人信息本地保存失败");
    }

    /**
     * 加入项目
     */
    @Override
    public void onJoinProjectSuccess() {
        LogUtils.d(tag, "onJoinProjectSuccess 加入研究项目成功 ");
        onJoinedProject();
    }


    /**
     * 加入项目
     */
    @Override
    public void onJoinProjectFail(String errorMsg) {
        LogUtils.e(tag, "onJoinProjectFail 加入研究项目失败 errorMsg " + errorMsg);
        // This server message means the account is already in the project, so it is treated like a
        // successful join and the flow goes on to login and save.
        if ("user has joined in app".equals(errorMsg)) {
            onJoinedProject();
        } else {
            hideLoading();
            SpUtils.put("join_study", false);
            showToast(getString(R.string.prompt_join_fail));
        }
    }

    private void onJoinedProject() {
        // The joined state is recorded before the login task starts, so it stays true even if the
        // login later fails and sends the user to the login page.
        SpUtils.put("join_study", true);
        // Starts the login task. Success saves the bean, and failure goes to the login page.
        showSessionExpired();
    }

    private void goToLogin() {
        // When offline, the page stays open with the loading indicator still showing, rather than
        // leaving for the login page.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        ActivityNavigator.navigate(this, LoginRegistActivity.class, extras);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        // The task may already have been released in onLoginSuccess, so release can be called a
        // second time here.
        if (loginTask != null) {
            loginTask.release();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_info;
    }

    @Override
    public void showSaveSuccess() {
        // After the remote save, the same bean is stored locally and handed to the uploader.
        localSavePresenter.saveLocally(userInfo);
        HiResearchUploader.getInstance().updateUserInfo(userInfo, true);
    }

    @Override
    public void showSaveFailure() {
        hideLoading();
        showToast("保存失败，请重新保存");
        LogUtils.e(tag, "保存失败");
    }

    @Override
    public void showSessionExpired() {
        // Each call builds a new task and overwrites the field, so only the latest task is
        // released in onDestroy.
        loginTask = new ParseLoginTask(this) {
            @Override
            public void onLoginSuccess() {
                // The task is released once login succeeds. onDestroy may call release on it
                // again.
                loginTask.release();
                LogUtils.d(tag, "ParseUser 登录成功 mUploadState " );
                // Both modes end in the same saveUserInfo call; joining simply reaches it only
                // after the login.
                friendPresenter.saveUserInfo(userInfo);
            }

            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                goToLogin();
            }
        };
        loginTask.start();
    }


}
