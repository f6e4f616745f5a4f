/*
 * Shows a date dialog with three side-by-side wheels for year, month and day, placed in the
 * content area that BaseDialog provides. A nested Builder collects the title, the initial date,
 * the latest year and the listener. onViewCreated then builds the wheels, applies the latest year,
 * fills the lists, binds the listeners and restores the selection, in that order. The wheel
 * listeners keep the year, month and day fields in step with the wheels and recompute how many
 * days the month has. Confirm passes the fields to the listener.
 */
package com.obrora.extra.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrora.extra.R;
import com.obrora.extra.WheelPicker;
import com.obrora.extra.listener.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择器对话框。
 *
 */
@SuppressLint("ValidFragment")
public class DatePickerDialog extends BaseDialog {

    /** 年、月、日选择器。 */
    private WheelPicker yearPicker, monthPicker, dayPicker;
    /** 对话框构建器。 */
    private Builder builder;

    /** 每个月最多天数，根据年份月份动态设置，月份[1-12] */
    private int maxDay = 31;
    /** 最大年份，默认取当前年份减 18 */
    private int yearEnd = Calendar.getInstance().get(Calendar.YEAR) - 18;
    /**
     * The selected year starts at the latest selectable year, and applyMaxYear moves both together
     * when the builder supplies one.
     */
    private int year = yearEnd;
    /**
     * Read once when the class loads, so every dialog shares this value; Calendar.MONTH is
     * zero-based, which is why the month field below adds one.
     */
    private static final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int month = currentMonth + 1;
    private static final int currentDay = Calendar.getInstance().get(Calendar.DATE);
    private int day = currentDay;



    public DatePickerDialog(Builder builder) {
        this.builder = builder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ww_dialog_wheel_picker;
    }

    /**
     * loadYears reads yearEnd, so applyMaxYear must run before the lists are filled, and
     * restoreSelection needs every wheel to hold its list before positions are set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPickers(view);
        applyMaxYear();
        loadAllData();
        bindListeners();
        restoreSelection();
    }

    private void applyMaxYear() {
        if (builder.yearEnd >= 0) {
            yearEnd = builder.yearEnd;
            year = yearEnd;
        }
    }

    private void initPickers(View view) {
        // With no builder title, a string resource is used instead.
        titleText.setText(builder.title != null ? builder.title : getString(R.string.ww_dialog_title_date_picker));
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.removeAllViews();

        // The three wheels share the row equally: each is 0 wide with weight 1 and 208 dp tall.
        int viewHeight = dpToPx(208f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, viewHeight);
        params.weight = 1.0f;
        for (int i = 0;
             i < 3;
             i++) {
            WheelPicker picker = new WheelPicker(getActivity());
            contentContainer.addView(picker, params);
        }

        // The wheels are fetched by index in the order they were added: year, month, day.
        yearPicker = (WheelPicker) contentContainer.getChildAt(0);
        monthPicker = (WheelPicker) contentContainer.getChildAt(1);
        dayPicker = (WheelPicker) contentContainer.getChildAt(2);
    }

    private void loadAllData() {
        loadYears();
        loadMonths();
        loadDays();
    }

    private void loadYears() {
        List<String> data = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Log.i("DatePickerDialog", " loadYears mYearEnd " + yearEnd);
        // Entries run from 1900 to yearEnd inclusive, so position plus 1900 is the year; with
        // yearEnd 2006 there are 107 entries, position 0 showing 1900年 and position 106 showing
        // 2006年.
        for (int i = 0;
             i <= yearEnd - 1900;
             i++) {
            sb.append(i + 1900);
            sb.append(builder.showUnits ? "年" : "");
            data.add(sb.toString());
            // The builder is cleared so that each entry holds one number and its unit.
            sb.delete(0, sb.length());
        }
        yearPicker.setDataList(data);
    }

    private void loadMonths() {
        List<String> data = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 1;
             i <= 12;
             i++) {
            sb.append(i);
            sb.append(builder.showUnits ? "月" : "");
            data.add(sb.toString());
            sb.delete(0, sb.length());
        }
        monthPicker.setDataList(data);
    }

    private void loadDays() {
        List<String> data = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The day count comes from maxDay, which is 31 until updateDayRange recomputes it.
        for (int i = 1;
             i <= maxDay;
             i++) {
            sb.append(i);
            sb.append(builder.showUnits ? "日" : "");
            data.add(sb.toString());
            sb.delete(0, sb.length());
        }
        dayPicker.setDataList(data);
    }

    private void bindListeners() {
        yearPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<String>() {
            @Override
            public void onWheelChange(String data, int position) {
                // The position maps back to the year by the same 1900 offset that loadYears used,
                // and a new year can change February's length, so the day range is rebuilt.
                year = position + 1900;
                updateDayRange(year, month);
            }
        });

        monthPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<String>() {
            @Override
            public void onWheelChange(String data, int position) {
                month = position + 1;
                // The year is read from the wheel's current position with the same offset rather
                // than from the field.
                int selectedYear = yearPicker.getCurrentPosition()+1900;
                updateDayRange(selectedYear, month);
            }
        });

        dayPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<String>() {
            @Override
            public void onWheelChange(String data, int position) {
                // Days are 1-based, so position 0 is day 1.
                day = position + 1;
            }
        });
    }

    private void restoreSelection() {
        // A builder value of -1 means unset and keeps the default; otherwise each position is the
        // value minus its offset, so 1990, 5, 20 selects positions 90, 4 and 19.
        if (builder.initialYear >= 0) year = builder.initialYear;
        yearPicker.setCurrentPosition(year - 1900);
        if (builder.initialMonth >= 0) month = builder.initialMonth;
        monthPicker.setCurrentPosition(month - 1);
        if (builder.initialDay >= 0) day = builder.initialDay;
        dayPicker.setCurrentPosition(day - 1);
    }

    /** 月份和年份发生改变后，判断当前月份的天数，以及天数发生变化后应该对应设置天数 */
    private void updateDayRange(int year, int month) {
        // Calendar months are zero-based, hence month - 1, and getActualMaximum gives that month's
        // length, so year 2024 with month 2 yields 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        this.maxDay = calendar.getActualMaximum(Calendar.DATE);

        // A selected day beyond the new length is clamped, so day 31 after switching to April
        // becomes 30 and the wheel moves to position 29 before the list is reloaded with maxDay
        // entries.
        if (day > maxDay) {
            day = maxDay;
        }
        dayPicker.setCurrentPosition(day - 1);

        loadDays();
    }

    @Override
    protected void onConfirm(View v) {
        // The listener receives the calendar year, a month from 1 to 12 and a 1-based day; the
        // dialog closes through the base confirm only when autoDismiss is set.
        if (builder.listener != null) {
            builder.listener.onDateSelected(year, month, day);
        }

        if(builder.autoDismiss){
        super.onConfirm(v);
        }
    }

    public static class Builder {

        private Context context;
        private String title;
        private OnDateSelectedListener listener;
        /**
         * -1 marks each value as unset, because the dialog applies only values that are zero or
         * more.
         */
        private int initialYear = -1, yearEnd = -1, initialMonth = -1, initialDay = -1;
        /**
         * Both flags default to true, so units are appended to every wheel entry and confirm
         * closes the dialog.
         */
        private boolean showUnits = true; // 显示单位
        private boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            // The resource is resolved here, so the dialog stores a plain string.
            this.title = context.getString(titleRes);
            return this;
        }

        /**
         * The month is expected as 1 to 12 and the day as 1-based, matching what restoreSelection
         * subtracts.
         */
        public Builder setInitialDate(int year, int month, int day) {
            this.initialYear = year;
            this.initialMonth = month;
            this.initialDay = day;
            return this;
        }

        public Builder setYearEnd(int yearEnd) {
            this.yearEnd =yearEnd;
            return this;
        }

        public Builder setListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public DatePickerDialog build() {
            return new DatePickerDialog(this);
        }

    }
}
