/*
 * Collects a treatment result, made of a date and at least one image, and uploads it through
 * ReportUploader. The date comes from a picker dialog and the images from
 * TreatResultImageFragment. Commit checks both, then the storage permission, before building a
 * DiagnosisBean and uploading under a loading dialog. The shouldFinish flag, shared by the
 * back-key handler and the upload callbacks, decides whether a finished upload still shows a toast
 * and closes the screen.
 */
package com.study.vascular.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.study.common.log.LogUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.PermissionUtils;
import com.study.vascular.utils.ToastUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.Birthday;
import com.study.vascular.persistence.bean.DiagnosisBean;
import com.study.vascular.ui.callback.TreatResultView;
import com.study.vascular.ui.dialog.DialogFactory;
import com.study.vascular.ui.detect.presenter.ReportUploader;
import com.study.vascular.ui.fragment.TreatResultImageFragment;
import com.study.vascular.utils.ActivityNavigator;
import com.obrora.extra.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TreatResultActivity extends BaseActivity implements TreatResultView {

    @BindView(R.id.tv_treat_time)
    TextView mTvTreatTime;
    @BindView(R.id.tv_treat_add_pic_content)
    TextView mTvAddContent;
    /**
     * Created in parseIntent together with the image fragment, so both exist before any click can
     * reach commitResult.
     */
    private ReportUploader presenter;
    //日期选择器的默认年月日
    private int defaultYear = -1, defaultMonth = -1, defaultDay = -1;
    //选择的照片路径
    private List<String> photoPaths = new ArrayList<>(0);
    /**
     * Set only for a date that is not in the future. An empty value blocks commit, and this
     * line-format string is what is uploaded.
     */
    private String treatTime;

    private TreatResultImageFragment imageFragment;
    /**
     * Reset to true at each upload. It is cleared when back is pressed on the loading dialog, so
     * the later result arrives silently and the screen stays open.
     */
    private boolean shouldFinish = true;
    private DiagnosisBean diagnosis;

    @Override
    public int getLayoutId() {
        return R.layout.activity_treat_result;
    }

    /**
     * Adds the fragment to fl_select_image with its class name as the tag. commit is asynchronous,
     * so the fragment's views exist only after the transaction runs.
     */
    private void initImageFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        imageFragment = new TreatResultImageFragment();
        transaction.add(R.id.fl_select_image, imageFragment, TreatResultImageFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void parseIntent(Intent intent) {
        presenter = new ReportUploader();
        addCallback(presenter);
        initImageFragment();
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.tv_parent_result_img));
        //设置部分文字的点击事件
        ClickableSpan clickableSpan = new ExampleLinkSpan();
        String strAddImg = getResources().getString(R.string.tv_add_image_content);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(strAddImg);
        // The link covers the last seven characters of the resource string, so the clickable text
        // must be its final seven characters. A string shorter than seven characters gives a
        // negative start, and setSpan then throws.
        int start = strAddImg.length() - 7;
        int end = strAddImg.length();
        strBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wave_line)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvAddContent.setText(strBuilder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mTvAddContent.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @OnClick({R.id.ll_treat_time, R.id.btn_result_commit})
    public void onViewClicked(View view) {
        // ClickFilter drops taps that follow too closely on the same view, so a double tap cannot
        // open two pickers or start two uploads.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_treat_time:
                showDatePicker();
                break;
            case R.id.btn_result_commit:
                commitResult();
                break;
            default:
                break;
        }
    }

    //提交数据信息
    private void commitResult() {
        // Checks run in order, date first and then images; the first missing item shows its toast
        // and stops the commit.
        if (TextUtils.isEmpty(treatTime)) {
            ToastUtils.showShortToast(getString(R.string.tv_treat_time_notnull));
            return;
        }
        // The list is refilled from the fragment on every commit, so images removed in the
        // fragment do not linger from an earlier attempt.
        photoPaths.clear();
        photoPaths.addAll(imageFragment.getImagePaths());
        if (photoPaths.size() <= 0) {
            ToastUtils.showShortToast(getString(R.string.tv_treat_result_picture));
            return;
        }
        prepareDiagnosis();
    }

    private void prepareDiagnosis() {
        diagnosis = new DiagnosisBean();
        if (!TextUtils.isEmpty(treatTime)) {
            diagnosis.setDiagnosisTime(treatTime);
        }
        // Without storage permission only the request is shown and nothing is uploaded here.
        // Photos are attached, and the upload started, only when the permission is already held.
        if (!PermissionUtils.hasStoragePermission()) {
            PermissionUtils.requestStoragePermission(this);
        } else {
            diagnosis.setDiagnosisPhoto(photoPaths);
            submitDiagnosis();
        }
    }

    private void submitDiagnosis() {
        shouldFinish = true;
        showLoadingDialog(true);
        // The key listener set here is what lets onDialogKey react to back while the upload runs.
        setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        presenter.uploadReport(diagnosis);
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first event of a back press (repeat count 0) is handled. It hides the loading
        // and clears shouldFinish, but the upload request itself is not cancelled. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            hideLoading();
            shouldFinish = false;
            return true;
        }
        return false;
    }

    private void showDatePicker() {
        Birthday defaultDate = new Birthday();
        defaultDate.setYear(defaultYear);
        defaultDate.setMonth(defaultMonth);
        defaultDate.setDay(defaultDay);

        // Today's date is read once, when the picker opens, and the same Calendar is reused to
        // validate the choice.
        Calendar calendar = new GregorianCalendar();
        int currentYear = calendar.get(Calendar.YEAR);

        DialogFactory.showAgePicker(this, defaultDate, R.string.date_picker,
            currentYear,
            (year, month, dayOfMonth) -> onDateSelected(calendar, currentYear, year, month, dayOfMonth));
    }

    /**
     * The month is compared with Calendar.MONTH + 1, so the picker's month is treated as 1-based.
     * Future dates are rejected field by field. With today as year Y, month 6, day 15, the dates
     * Y/6/16 and Y/7/1 are refused, while Y/6/15 is accepted.
     */
    private void onDateSelected(Calendar calendar, int currentYear, int year, int month, int day) {
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (year > currentYear || (year == currentYear && month > currentMonth)
            || (year == currentYear && month == currentMonth && day > currentDay)) {
            ToastUtils.showShortToast(getString(R.string.tv_please_choose_right_date));
        } else {
            // Both strings come from the same values: cnDate is only displayed, while treatTime is
            // what commit checks and uploads.
            String cnDate = String.format(getString(R.string.date_format_cn), year, month, day);
            treatTime = String.format(getString(R.string.date_format_line), year, month, day);
            mTvTreatTime.setText(cnDate);
        }
    }

    @Override
    public void showSuccess() {
        // The loading is hidden either way. The toast and finish happen only if back was not
        // pressed during the upload.
        hideLoading();
        if (shouldFinish) {
            ToastUtils.showShortToast(getString(R.string.tv_commit_treat_result_picture_success));
            finish();
        }
    }

    //显示提交失败
    @Override
    public void showError(String msg) {
        // A failure keeps the screen open with its date and images, so commit can be tried again;
        // the toast is skipped if the user already dismissed the loading.
        hideLoading();
        LogUtils.i(tag, " onCommitTreatFail msg " + msg);
        if (shouldFinish) {
            showToastRes(R.string.tv_commit_treat_result_picture_fail);
        }
    }

    /************************************************************************
     **************************************导航返回事件***************************
     ************************************************************************/

    @Override
    public void navigateBack() {
        // Only the date text is checked, so a screen with images but no date leaves without the
        // unsaved-data prompt.
        String time = mTvTreatTime.getText().toString();
        if (!TextUtils.isEmpty(time)) {
            showUnsavedDialog();
        } else {
            super.navigateBack();
        }
    }

    private void showUnsavedDialog() {
        // Confirming finishes the screen and drops the entered date and images; dismissing the
        // dialog keeps everything.
        ConfirmDialog.create(TreatResultActivity.this, getString(R.string.title_treat_result_not_save), getString(R.string.msg_treat_result_not_save), this::onLeaveConfirmed).show(getFragmentManager(), null);
    }

    //放弃当前事件直接返回
    private void onLeaveConfirmed(View v) {
        finish();
    }

    @Override
    public String getPermanentlyDeniedMessage() {
        return getString(R.string.rationale).replace("$1",
            getString(R.string.permission_storage_camera));
    }

    /**************************************************************************
     **************************跳转到结果示例页面   超链接的事件监听**************************
     **************************************************************************/


    private class ExampleLinkSpan extends ClickableSpan {
        /**
         * Tapping the span opens ResultExampleActivity. updateDrawState removes the underline, so
         * the link is marked only by the colour from the ForegroundColorSpan.
         */
        @Override
        public void onClick(View widget) {
            ActivityNavigator.navigate(TreatResultActivity.this, ResultExampleActivity.class);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
