/*
 * Static helpers that build and show dialogs on an Activity's fragment manager: a usage notice and
 * a consent dialog whose only way to refuse exits the app through ActivityStack, number and date
 * pickers, a nickname input, and short confirmation prompts. The consent path runs
 * showInformedConsentDialog, then showPrivacyDialog, then buildConsentText, which joins string
 * resources and attaches clickable spans that open consent URLs in CustomWebViewActivity. The
 * class keeps no state, and every call builds a new dialog. The methods that take a Context cast
 * it to Activity to reach the fragment manager, so they need an Activity.
 */
package com.study.vascular.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.helper.privacy.ProductImproveConfig;
import com.study.vascular.model.Birthday;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.activity.CustomWebViewActivity;
import com.study.vascular.ui.callback.LinkClickListener;
import com.study.vascular.ui.callback.UserSelectCallback;
import com.study.vascular.utils.SpUtils;
import com.obrora.extra.dialog.CommonDialog;
import com.obrora.extra.dialog.DatePickerDialog;
import com.obrora.extra.dialog.NumberPickerDialog;
import com.obrora.extra.dialog.SimpleDialog;
import com.obrora.extra.listener.OnDateSelectedListener;
import com.obrora.extra.listener.OnInputDoneListener;
import com.obrora.extra.listener.OnItemSelectedListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DialogFactory {

    /**
     * 专用设备关于注意事项使用说明
     */
    public static void showUseNoticeDialog(Activity activity, SpannableString notice) {
        // The dialog cannot be cancelled and has a single button, so the user's only way out is
        // onDesignatedDeviceClick, which ends the whole app.
        new CommonDialog.Builder(activity).setTitle(R.string.use_notice_title).
                setSpannableMessage(notice).setLineSpacing(10, 1).setPositiveText(R.string.i_have_know).setSingleButton(true).setCancelable(false).
                setPositiveListener(DialogFactory::onDesignatedDeviceClick).build()
                .show(activity.getFragmentManager(), "DesignatedDeviceDialog");
    }

    /**
     * Handler for the single button of the usage-notice dialog; the clicked view is ignored.
     */
    private static void onDesignatedDeviceClick(View button) {
        //退出本程序。
        ActivityStack.getInstance().exitApp();
    }

    /**
     * 您已阅读并同意用户使用协议、隐私政策和告知同意书
     */
    public static void showInformedConsentDialog(Activity activity,
                                                 List<InformedConsent> consentList,
                                                 View.OnClickListener onClickListener) {
        // Disagreeing exits the app through onConsentDeclined, so the code after this point runs
        // only for a user who agreed.
        showPrivacyDialog(activity, view -> {
                    // success 成功后的回调
                    SpUtils.putBoolean("is_agree", true);
                    //保存知情同意书到本地
                    SpUtils.putString("LocalInformedConsents", new Gson().toJson(consentList));
                    // The agreement flag and the consent JSON are written before initUserInfo runs and
                    // before the caller's listener fires, so both see the stored consent.
                    UserInfoManager.getInstance().initUserInfo();
                    // onClickListener is called without a null check, so callers must pass one; it
                    // receives the privacy dialog's agree button as the view.
                    onClickListener.onClick(view);
                }, consentList,
                DialogFactory::onConsentDeclined);
    }

    /**
     * Passed to showPrivacyDialog as its negative (disagree) listener; the view is ignored.
     */
    private static void onConsentDeclined(View button) {
        //拒绝使用就退出本程序。
        ActivityStack.getInstance().exitApp();
    }

    /**
     * onClickListener handles the agree button and listener handles the disagree button.
     * setCancelable(false) leaves those two buttons as the only way to close the dialog. Dialog
     * type 5 shows the single join-product-improve option, and its checked items go to
     * saveProductImproveChoice. consentList needs at least two entries, because the links built by
     * buildConsentText read indexes 0 and 1 when clicked.
     */
    public static void showPrivacyDialog(Activity activity, final View.OnClickListener onClickListener,
                                         List<InformedConsent> consentList, View.OnClickListener listener) {
        new CommonDialog.Builder(activity).
                setDialogType(5).setOnOptionsCheckedListener(DialogFactory::saveProductImproveChoice).
                setOptions(new String[]{activity.getString(R.string.join_product_improve)}).
                setTitle(R.string.splash_window_notice).setPositiveText(R.string.agree).setNegativeText(R.string.disagree).
                setSpannableMessage(buildConsentText(activity, consentList)).setCancelable(false).setNegativeListener(listener).
                setPositiveListener(onClickListener).build()
                .show(activity.getFragmentManager(), "PrivacyDialog");
    }

    /**
     * 保存是否加入产品共建
     */
    private static void saveProductImproveChoice(List list) {
        // The list holds the checked options, and only one option is offered, so size 1 means it
        // is checked. An empty list, or any other size, stores false.
        if (1 == list.size()) {
            ProductImproveConfig.setJoinProductImprove(true);
        } else {
            ProductImproveConfig.setJoinProductImprove(false);
        }
    }

    /**
     * The statement is content1 + content2 + the add resource + content3. For example, with
     * lengths 10, 6, 1 and 8, allLength is 25. The first link covers [10, 16) and the second
     * covers [17, 24), so the last character of content3 stays outside both link and colour.
     * content1 plus the rest must be at least 6 characters long, or the fixed bold span throws
     * IndexOutOfBoundsException.
     */
    public static SpannableString buildConsentText(Activity activity, List<InformedConsent> consentList) {
        String content1 = activity.getString(R.string.splash_dialog_str1);
        String content2 = activity.getString(R.string.splash_dialog_str_3);
        String content3 = activity.getString(R.string.splash_dialog_str_2);
        String statement = content1 + content2 + activity.getString(R.string.add) + content3;
        int allLength = statement.length();
        int content1Length = content1.length();
        int content2Length = content2.length();
        int content3Length = content3.length();
        SpannableString spannableString = new SpannableString(statement);
        // 设置字体为粗体
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 4, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //协议1
        LinkClickListener statement1 = new LinkClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i("DialogFactory", "协议1有点击 ");
                // The consent entry is read at click time, not when the text is built, so an empty
                // consentList fails only when this link is tapped.
                CustomWebViewActivity.start(activity, activity.getString(R.string.statement_1), consentList.get(0).getUrl(),
                        2);
            }
        };
        // Covers exactly the content2 part, from the end of content1 to the end of content2.
        spannableString.setSpan(statement1, content1Length, content1Length + content2Length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //协议4
        LinkClickListener statement2 = new LinkClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i("DialogFactory", "协议2有点击 ");
                // Reads the second consent entry, so consentList needs at least two entries for
                // this link to work.
                CustomWebViewActivity.start(activity, activity.getString(R.string.statement_4), consentList.get(1).getUrl(),
                        2);
            }
        };
        // The end is allLength - 1, so the span stops one character before the end of content3.
        spannableString.setSpan(statement2, allLength - content3Length, allLength - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The colour spans reuse the link ranges, so exactly the clickable text is coloured.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0A59F7")), content1Length,
                content1Length + content2Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0A59F7")), allLength - content3Length,
                allLength - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 选择身高
     */
    public static void showHeightPicker(Activity activity, int currValue, OnItemSelectedListener<Integer> selectedCallback) {
        // Fills the values 50 to 300 cm inclusive, which is 251 entries. currValue picks the
        // initially selected item from this list.
        List<Integer> lenHeight = new ArrayList<>(0);
        for (int height = 50; height <= 300; height++) {
            lenHeight.add(height);
        }
        new NumberPickerDialog.Builder<Integer>(activity).
                setTitle(R.string.height).setData(lenHeight).setUnit("cm").setSelectedItem(currValue).setOnItemSelectedListener(selectedCallback).build().
                show(activity.getFragmentManager(), "Height");
    }

    /**
     * 选择体重
     */
    public static void showWeightPicker(Activity activity, int currValue, OnItemSelectedListener<Integer> selectedCallback) {
        // Fills the values 20 to 200 kg inclusive, which is 181 entries.
        List<Integer> lenWeight = new ArrayList<>(0);
        for (int weight = 20; weight <= 200; weight++) {
            lenWeight.add(weight);
        }
        new NumberPickerDialog.Builder<Integer>(activity).
                setTitle(R.string.weight).setData(lenWeight).setUnit("kg").setSelectedItem(currValue).setOnItemSelectedListener(selectedCallback).build().
                show(activity.getFragmentManager(), "Weight");
    }

    public static void showNicknameDialog(Activity activity, String name, OnInputDoneListener onInputDoneListener) {
        // The current name prefills the input, the title, tip and confirm label come from
        // resources, and the entered text is delivered to onInputDoneListener.
        SimpleDialog.createInputDialog(activity, activity.getString(R.string.nickname), name, activity.getString(
                R.string.input_tip), activity.getString(R.string.conform), 15, onInputDoneListener).show(activity.getFragmentManager(),
                "nickname");
    }


    /**
     * 年龄选择器
     */
    public static void showAgePicker(Activity activity, Birthday birthday, int stringId, int endYear,
                                     OnDateSelectedListener listener) {
        // The Birthday fields are passed unchanged as the initial date. stringId sets the title
        // and endYear the last year offered.
        int year = birthday.getYear();
        int month = birthday.getMonth();
        int day = birthday.getDay();
        new DatePickerDialog.Builder(activity).
                setTitle(stringId).setYearEnd(endYear).
                setInitialDate(year, month, day).setListener(listener).
                build().
                show(activity.getFragmentManager(), "age");
    }

    /**
     * 生日选择
     */
    public static void showBirthdayPicker(Activity activity, Birthday birthday, OnDateSelectedListener listener) {
        // Birthday variant of showAgePicker, with the birthday title and -1 as the end year; how
        // -1 is handled is left to DatePickerDialog.
        showAgePicker(activity, birthday, R.string.birthday, -1,
                listener);
    }

    /**
     * 设备未连接弹窗
     */
    public static void showDeviceUnconnectedDialog(Context context, View.OnClickListener listener) {
        // The cast to Activity throws ClassCastException for a non-Activity Context. The null
        // dismiss listener is cast so the call resolves to the OnDismissListener overload.
        new CommonDialog.Builder(context).setTitle(R.string.note).setMessage(R.string.connect_device_first).setSingleButton(true).setPositiveText(R.string.go_connecting).
                setPositiveListener(listener).setOnDismissListener((DialogInterface.OnDismissListener) null).build()
                .show(((Activity) context).getFragmentManager(), "DeviceUnconnected");
    }

    /**
     * 删除亲友账户弹窗提示
     */
    public static void showDeleteFriendDialog(Context context, String name, View.OnClickListener listener) {
        // MessageFormat fills the resource's {0} placeholder with name. MessageFormat treats
        // single quotes as escapes, so apostrophes in the resource must be doubled.
        new CommonDialog.Builder(context).setTitle(R.string.delete_friends_family_account_tip).
                setMessageText(MessageFormat.format(context.getString(R.string.delete_friends_family_account_content), name)).
                setPositiveListener(listener).setOnDismissListener((DialogInterface.OnDismissListener) null).build()
                .show(((Activity) context).getFragmentManager(), "deletefriend");
    }

    /**
     * 提示用户是否需要输入手机号码
     */
    public static void showInputPhoneDialog(Context context, View.OnClickListener listener) {
        // Cannot be dismissed by back or an outside tap; listener is attached only to the positive
        // button.
        new CommonDialog.Builder(context).setTitle(R.string.input_phone).setMessage(R.string.input_phone_tip).setPositiveListener(listener)
                .setCancelable(false).build()
                .show(((Activity) context).getFragmentManager(), "inputphone");
    }

    /**
     * 选择他人账户
     */
    public static void showUserSelectDialog(Context context, UserSelectCallback<UserInfoBean> callback) {
        // A new dialog is made per call, with no dismiss listener. It uses the same fragment tag
        // as showDeleteFriendDialog.
        UserSelectDialog userSelectDialog = new UserSelectDialog();
        userSelectDialog.setCallback(callback, null).show(((Activity) context).getFragmentManager(), "deletefriend");
    }

    /**
     * 选择他人账户
     */
    public static void showUserSelectDialogWithDismiss(Context context, UserSelectCallback<UserInfoBean> callback, DialogInterface.OnDismissListener listener) {
        UserSelectDialog userSelectDialog = new UserSelectDialog();
        // Same as showUserSelectDialog, but forwards the dismiss listener to the dialog.
        userSelectDialog.setCallback(callback, listener).show(((Activity) context).getFragmentManager(), "deletefriend");
    }

    /**
     * 放弃添加
     */
    public static void showAbandonAddDialog(Activity activity) {
        // The confirm button finishes the calling Activity. The null tag means the dialog cannot
        // be found again by tag.
        SimpleDialog.createConfirmDialog(activity, activity.getString(R.string.delete_friends_family_account_tip),
                activity.getString(R.string.abandon_add), view -> finishActivity(activity, view))
                .show(activity.getFragmentManager(), null);
    }

    /**
     * Closes the screen that showed the abandon-add dialog; the view is ignored.
     */
    private static void finishActivity(Activity activity, View view) {
        activity.finish();
    }

    public static void showNoticeDialog(Activity activity, int title, int message,
                                        int rightButtontext) {
        // All four arguments are resource ids. No positive listener is set, and this method uses
        // showSafely where the others use show.
        new CommonDialog.Builder(activity).setTitle(title).
                setMessage(message).setPositiveText(rightButtontext).setSingleButton(true).setCancelable(false).build().
                showSafely(activity.getFragmentManager(), "ShowNoticeDialog");
    }
}
