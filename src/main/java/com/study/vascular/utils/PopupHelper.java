/*
 * Builds and immediately shows anchored PopupWindows: a detect tip above a view, a phone-input
 * hint below it, and an ECG mode chooser that reports the chosen mode through ModeListener. Each
 * one inflates a layout and sizes it to wrap content. It then measures the content view by hand to
 * learn its size before showing, and turns the anchor's on-screen position into the popup's
 * top-left corner. The shown window is returned so the caller can dismiss it later.
 */
package com.study.vascular.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.study.common.log.LogUtils;
import com.study.common.utils.DensityUtils;
import com.study.vascular.R;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * PopupWindow帮助类，封装PopupWindow一些操作
 */
public class PopupHelper {

    private static final String TAG = "PopupHelper";
    /**
     * 展示首次检测TIP
     */
    public static PopupWindow showDetectTip(Context context, View parentView) {
        return buildTipPopup(context, parentView, context.getString(R.string.click_detect), R.drawable.icon_detect_tip_first);
    }

    /**
     * 展示连续检测多天TIP
     */
    public static PopupWindow showDetectDaysTip(Context context, View parentView, int days) {
        // days is passed as a string so MessageFormat inserts it unchanged instead of formatting
        // it as a number with grouping, for example 1000 rather than 1,000.
        return buildTipPopup(context, parentView, MessageFormat.format(context.getString(R.string.click_detect_days), String.valueOf(days)), R.drawable.icon_detect_tip_days);
    }

    private static PopupWindow buildTipPopup(Context context, View parentView, String content, int background) {
        PopupWindow mPopupWindow = new PopupWindow(context);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_detect_tip, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        // With clipping off, the popup may be placed partly outside the screen bounds.
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setBackgroundDrawable(null);

        TextView tvTips = contentView.findViewById(R.id.tv_popup_content);
        tvTips.setText(content);

        contentView.setBackgroundResource(background);
        // The popup has not been laid out yet, so an unspecified measure is the only way to learn
        // its wrap-content size for positioning.
        mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = mPopupWindow.getContentView().getMeasuredWidth();    //  获取测量后的宽度
        int popupHeight = mPopupWindow.getContentView().getMeasuredHeight();  //获取测量后的高度

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Centres the popup horizontally over the anchor and puts its bottom edge on the anchor's
        // top. For example, an anchor at (100, 500) that is 200 wide, with a popup of 120 by 60,
        // gives dx 140 and dy 440.
        int dx = location[0] + parentView.getWidth() / 2 - popupWidth / 2;
        int dy = location[1] - popupHeight;

        mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, dx, dy);
        return mPopupWindow;
    }

    /**
     * Shows the popup under the anchor's right side; its text comes from the layout, not from the
     * caller.
     */
    public static PopupWindow showInputPhonePopup(Context context, View parentView) {
        PopupWindow mPopupWindow = new PopupWindow(context);
        //加载布局
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_input_phone, null);
        mPopupWindow.setContentView(contentView);

        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setBackgroundDrawable(null);

        mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupViewWidth = mPopupWindow.getContentView().getMeasuredWidth();

        /**
         * popupwindow的 左上角定位
         */
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Aligns the popup's right edge with the anchor's right edge, shifted 25 px right, and
        // puts its top 15 px above the anchor's bottom. For example, an anchor at (100, 500) sized
        // 200 by 40, with a popup 150 wide, gives dx 175 and dy 525.
        int dx = location[0] - popupViewWidth + parentView.getWidth() + 25;
        int dy = location[1] + parentView.getHeight() - 15;
        LogUtils.i(TAG, "showInputWindow location " + Arrays.toString(location) + " x " + dx + " y " + dy);
        //设置显示位置
        mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, dx, dy);
        return mPopupWindow;
    }

    public interface ModeListener {

        /**
         * @param type 1全量模式，0波形模式
         */
        void onModeSelected(int type);
    }

    public static PopupWindow showEcgChangePopup(Context context, View parentView, ModeListener modeListener) {
        return buildEcgChangePopup(context, parentView, modeListener);
    }

    private static PopupWindow buildEcgChangePopup(Context context, View parentView, ModeListener modeListener) {
        PopupWindow mPopupWindow = new PopupWindow(context);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_ecg_change, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setBackgroundDrawable(null);

        TextView tvWaveform = contentView.findViewById(R.id.tv_show_ecg);
        TextView tvFull = contentView.findViewById(R.id.tv_show_all);
        // The popup is dismissed before onModeSelected, so the listener sees it already closed.
        tvWaveform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                modeListener.onModeSelected(0);
            }
        });
        tvFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                modeListener.onModeSelected(1);
            }
        });
        mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = mPopupWindow.getContentView().getMeasuredWidth();    //  获取测量后的宽度
        int popupHeight = mPopupWindow.getContentView().getMeasuredHeight();  //获取测量后的高度

        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Shifts the popup left of the anchor by half the anchor's width, then 5 dp back right,
        // and down from the anchor's top by half the popup's height. For example, an anchor at x
        // 300 that is 100 wide, with a popup 80 tall, gives dx 250 plus dp2px(5) and dy anchorY
        // plus 40.
        int dx = location[0] - parentView.getWidth() / 2 + DensityUtils.dp2px(5);
        int dy = location[1] + popupHeight / 2;
        mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, dx, dy);
        return mPopupWindow;
    }
}
