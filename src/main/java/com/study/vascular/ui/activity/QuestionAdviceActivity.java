/*
 * Feedback form: the user picks one of six question types, writes content and a contact, may
 * attach screenshots and logs, and submits. Typing in either field enables the submit button and
 * caps text at 256 characters. submit runs a fixed chain of checks and shows a toast for the first
 * one that fails. doSubmit hands the text to FeedbackPresenter, and progress comes back through
 * the FeedbackContract callbacks: showPreparing uploads the screenshot files, proceedUpload sends
 * logs per the checkbox, and showSuccess or showError end the loading state on the UI thread. The
 * screenshot picker is a child fragment reached through ScreenshotSource.
 */
package com.study.vascular.ui.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.ui.detect.contract.FeedbackContract;
import com.study.vascular.ui.detect.presenter.FeedbackPresenter;
import com.study.vascular.ui.fragment.QuestPrintScreenFragment;
import com.study.vascular.utils.AppLauncher;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.ContactValidator;
import com.study.vascular.utils.PhoneChecker;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.TextCheckUtils;
import com.study.vascular.utils.ToastUtils;
import com.obrora.extra.dialog.GeneralDialog;

import java.io.File;
import java.util.List;

/**
 * 意见反馈
 */
public class QuestionAdviceActivity extends BaseActivity implements TextWatcher, FeedbackContract {
    @BindView(R.id.ll_type1)
    LinearLayout mLlType1;
    @BindView(R.id.ll_type2)
    LinearLayout mLlType2;
    @BindView(R.id.et_contact)
    EditText mEtContact;
    @BindView(R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.wechat_number)
    TextView mWechatNumber;
    @BindView(R.id.btn_commit)
    Button mBtnCommit;
    @BindView(R.id.cb_commit_log)
    CheckBox mCbCommitLog;
    /**
     * Set to true by checkTypeSelected when any type view is selected; nothing sets it back to
     * false.
     */
    private boolean typeSelected = false;
    private String content;//问题与建议内容
    /**
     * Text of the tapped type view, passed to the presenter together with the content and the
     * contact.
     */
    private String selectedType;//选择的问题类型
    /**
     * Non-null while the app-launch dialog from showWechatDialog is pending. Both of its buttons
     * reset it to null, so a later tap can show it again.
     */
    private GeneralDialog genericDialog;
    private QuestPrintScreenFragment screenshotFragment;
    /**
     * The screenshot fragment seen through its interface; set in addScreenshotFragment.
     */
    private ScreenshotSource screenshotSource;
    private FeedbackPresenter presenter;

    @Override
    public void parseIntent(Intent intent) {
        // The presenter is created and registered with addCallback while the intent is parsed,
        // before the views are set up.
        presenter = new FeedbackPresenter();
        addCallback(presenter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_and_advise;
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.question_and_advise);
        addScreenshotFragment();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.wechat_num));
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.BLACK);
        // Spans color characters 0-2 black and 4-10 red, with the end index exclusive. The string
        // resource must be at least 11 characters long or setSpan throws.
        spannableStringBuilder.setSpan(colorSpan1, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.RED);
        spannableStringBuilder.setSpan(colorSpan2, 4, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mWechatNumber.setText(spannableStringBuilder);
    }


    private void addScreenshotFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        screenshotFragment = new QuestPrintScreenFragment();
        // The fragment fills fl_select_image and also serves as screenshotSource, so getFiles
        // later comes from this fragment.
        fragmentTransaction.add(R.id.fl_select_image, screenshotFragment, tag);
        fragmentTransaction.commit();
        this.screenshotSource = screenshotFragment;
    }


    @Override
    public void initData() {
        mEtContact.setInputType(InputType.TYPE_CLASS_TEXT);

        //点击完成就是点击提交按钮
        mEtContact.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Both fields share this activity as their TextWatcher, so onTextChanged handles changes
        // to either one.
        mEtContent.addTextChangedListener(this);
        mEtContact.addTextChangedListener(this);
    }

    @OnClick({R.id.tv_type1, R.id.tv_type2, R.id.tv_type3, R.id.tv_type4, R.id.tv_type5, R.id.tv_type6,
            R.id.btn_goto_wechat, R.id.btn_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //前往微信公众号
            case R.id.btn_goto_wechat:
                openWechat();
                break;
            // 点击提交
            case R.id.btn_commit: {
                if (ClickFilter.getInstance().isFastClick(view)) {
                    return;
                }
                submit();
            }
            break;
            case R.id.tv_type1:
            case R.id.tv_type2:
            case R.id.tv_type3:
            case R.id.tv_type4:
            case R.id.tv_type5:
            case R.id.tv_type6:
                // Clearing every child of both rows before selecting the tapped one leaves at most
                // one of those children selected.
                for (int i = 0; i < mLlType1.getChildCount(); i++) {
                    mLlType1.getChildAt(i).setSelected(false);
                }
                for (int i = 0; i < mLlType2.getChildCount(); i++) {
                    mLlType2.getChildAt(i).setSelected(false);
                }
                view.setSelected(true);
                selectedType = ((TextView) view).getText().toString();
                break;
            default:
                break;
        }
    }

    /**
     * 打开微信公众号
     */
    private void openWechat() {
        LogUtils.d(tag, "click btn_goto_wechat 前往微信");
        //先保存公众号到粘切板
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setText(getString(R.string.wechat_number));

        if (AppLauncher.isPackageInstalled(this, "com.tencent.mm")) {
            // A tap while the dialog is pending only logs, so at most one instance is shown at a
            // time.
            if (genericDialog == null) {
                showWechatDialog();
                genericDialog.showSafely(getFragmentManager(), "QuestionAdviceActivity");
            } else {
                LogUtils.d(tag, "mGeneralDialog is showing");
            }
        } else {
            showToast(getString(R.string.has_not_install_wechat));
        }
    }

    private void showWechatDialog() {
        genericDialog = new GeneralDialog.Builder(activity)
                .setTitle(R.string.note)
                .setMessage(getString(R.string.already_install_wechat_message))
                .setCancelable(false)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genericDialog = null;
                    }
                }).setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launches the entry activity of the installed package; genericDialog is
                        // cleared afterwards, as it is on cancel.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");

                        activity.startActivity(intent);
                        genericDialog = null;
                    }
                })
                .build();//创建提示框

    }

    /**
     * 检验在提交前检验
     */
    private void submit() {
        // Runs first so that typeSelected reflects the current selection before the checks below.
        checkTypeSelected();
        // The content is captured once here and used by the later checks: first emptiness, then a
        // leading space, such as " help".
        content = mEtContent.getText().toString();

        // 问题不能为空
        if (TextUtils.isEmpty(mEtContent.getText().toString())) {
            ToastUtils.showShortToast(getString(R.string.question_no_content));
            return;
        }

        // 问题不能为空格
        if (TextUtils.isEmpty(content) | content.startsWith(" ")) {
            ToastUtils.showShortToast(getString(R.string.tv_input_tip2));
            return;
        }

        // 问题不能全部为数字
        if (TextCheckUtils.isAllDigits(content)) {
            ToastUtils.showShortToast(getString(R.string.tv_input_tip));
            return;
        }

        // 问题类别需要选择
        if (!typeSelected) {
            ToastUtils.showShortToast(getString(R.string.question_selecte_type));
            return;
        }

        // 联系人不能为空
        if (TextUtils.isEmpty(mEtContact.getText().toString())) {
            ToastUtils.showShortToast(getString(R.string.question_no_contact));
            return;
        }

        // 联系人只能是数字或者邮箱
        if (!PhoneChecker.isPhoneNumber(mEtContact.getText().toString())
                && !ContactValidator.isEmail(mEtContact.getText().toString())) {
            ToastUtils.showShortToast(getString(R.string.question_cantact_standard));
            return;

        }

        // Only whether the content is empty is logged, not the text itself.
        LogUtils.i(tag, "问题与建议内容:" + content.isEmpty());
        doSubmit();
    }

    /**
     * Without a network only a tip is shown and nothing is sent; otherwise the loading view stays
     * up until showSuccess or showError hides it.
     */
    private void doSubmit() {
        // 无网络提示
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(this);
            return;
        }

        showLoading();
        presenter.prepareFeedback(mEtContent.getText().toString(), mEtContact.getText().toString(), selectedType);
    }

    @Override
    public void showPreparing() {
        // The screenshot files are read from the fragment at the moment this callback runs.
        File[] files = screenshotSource.getFiles();
        presenter.uploadImages(files);
    }

    @Override
    public void showSuccess() {
        // UI work from the presenter callbacks is posted with runOnUiThread, so these callbacks
        // can be made from any thread.
        runOnUiThread(() -> onSubmitSuccess());
    }

    private void onSubmitSuccess() {
        hideLoading();
        ToastUtils.showShortToast(getString(R.string.question_success));
        finish();
    }

    @Override
    public void proceedUpload() {
        // Passes whether the log checkbox is ticked; when it is unticked the call is still made,
        // with false.
        presenter.uploadLogs(mCbCommitLog.isChecked());
    }

    private void checkTypeSelected() {
        for (int i = 0; i < mLlType1.getChildCount(); i++) {
            boolean clicked = mLlType1.getChildAt(i).isSelected();
            boolean clicked2 = mLlType2.getChildAt(i).isSelected();

            if (clicked || clicked2) {
                typeSelected = true;
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Commit is enabled only while both fields hold at least one character, and this is
        // checked again on every change to either field.
        if (mEtContent.getText().length() > 0 && mEtContact.getText().length() > 0) {
            mBtnCommit.setEnabled(true);
        } else {
            mBtnCommit.setEnabled(false);
        }
        int len = s.length();
        // Text over 256 characters in either field, such as a 300-character paste, is cut to the
        // first 256. The cursor goes to the end and a toast is shown. The resulting change has
        // length 256, so it does not truncate again.
        if (len > 256) {
            // s is the Editable of the field that changed, so comparing it by identity with
            // mEtContact's text picks which field to cut.
            EditText field = s == mEtContact.getText() ? mEtContact : mEtContent;
            field.setText(s.toString().substring(0, 256));
            field.setSelection(256);
            ToastUtils.showShortToast(getString(R.string.question_long_str));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        // presenter cleanup runs on every destroy, whether or not a submit finished.
        presenter.cleanZipDir();
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int code, List<String> message) {


    }

    @Override
    public void showError(String message) {
        runOnUiThread(() -> onSubmitFailed(message));
    }

    private void onSubmitFailed(String message) {
        hideLoading();
        ToastUtils.showShortToast(message);
    }


    /**
     * Supplies the screenshot files for upload; QuestPrintScreenFragment implements it, since
     * addScreenshotFragment assigns the one to the other.
     */
    public interface ScreenshotSource {
        File[] getFiles();
    }
}
