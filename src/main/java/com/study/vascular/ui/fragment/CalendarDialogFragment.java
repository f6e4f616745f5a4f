/*
 * Dialog that shows a CustomCalendar month, lets the user pick a day, and reports months and days
 * to a CalendarListener. setDate must be called before the view is created, because initCalendar
 * reads the stored date there. A year of 0 leaves the calendar at its own default. Forward
 * navigation stops at the current month: the next control is disabled when the current month is
 * shown, and is re-enabled after stepping back. A day click notifies the listener and dismisses
 * the dialog shortly after. The caller can answer a month change by passing that month's records
 * to setDayData, which marks each day with a level.
 */
package com.study.vascular.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.study.common.log.LogUtils;
import com.study.common.utils.DateFormatUtil;
import com.study.vascular.R;
import com.study.vascular.helper.VelocityClassifier;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.ui.view.CustomCalendar;
import com.study.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarDialogFragment extends DialogFragment {

    @BindView(R.id.calendar_view)
    CustomCalendar mCalendarView;

    private Unbinder unbinder;

    /**
     * mYear of 0 means setDate was never called; the display mode defaults to 1.
     */
    private int mYear,
            mMonth,
            mDay,
            mDisplayMode = 1;

    private CalendarListener listener;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment; it is used
     * here only for the delayed dismiss.
     */
    private Handler mHandler = new Handler();

    public void setOnCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apnea_dialog_fragment_calendar, container);
        unbinder = ButterKnife.bind(this, view);
        initCalendar();
        return view;
    }

    public interface CalendarListener {

        void onDateSelected(long date);

        void onMonthSelected(String month);
    }

    private void initCalendar() {

        // Calendar.set treats month as zero-based, so mMonth must follow that convention for the
        // month comparison below.
        if (mYear != 0) {
            mCalendarView.initDate(mYear, mMonth, mDay, mDisplayMode);
            Calendar calendar = Calendar.getInstance();
            calendar.set(mYear, mMonth, mDay);
            String yyyyMM = DateFormatUtil.format(calendar.getTimeInMillis(), "yyyyMM");
            String currentYearMonth = DateFormatUtil.format(System.currentTimeMillis(), "yyyyMM");
            // Opening on the current month disables the next control; opening on any other month
            // enables it.
            if (yyyyMM.equals(currentYearMonth)) {
                mCalendarView.setNextEnabled(false);
            } else {
                mCalendarView.setNextEnabled(true);
            }
        }
        setupCalendarListener();
    }

    private void setupCalendarListener() {

        mCalendarView.setOnClickListener(new CustomCalendar.OnCalendarClickListener() {
            @Override
            public void onLastMonthClick() {
                // Any earlier month leaves at least one month ahead, so next is always re-enabled.
                mCalendarView.switchMonth(-1);
                mCalendarView.setNextEnabled(true);
            }

            @Override
            public void onNextMonthClick() {
                String displayedMonth = mCalendarView.getDisplayedMonth();
                String currentMonth = getCurrentMonth();
                // Advances only while the displayed "yyyy-MM" month differs from the current one.
                if (!TextUtils.equals(displayedMonth, currentMonth)) {
                    mCalendarView.switchMonth(1);
                }
            }

            @Override
            public void onDayClick(int day, String dayStr) {
                super.onDayClick(day, dayStr);
                LogUtils.i("CalendarDialogFragment", "dayStr:" + dayStr);
                long date = DateFormatUtil.parse(dayStr);
                // Only a positive parse result counts as a valid day; anything else is ignored.
                if (date > 0) {
                    if (listener != null) {
                        // The dismiss is posted 100 ms ahead, so the listener runs while the
                        // dialog is still showing. With no listener set, a day click neither
                        // notifies nor dismisses.
                        mHandler.postDelayed(this::dismissDialog, 100);
                        listener.onDateSelected(date);
                    }
                }
            }

            private void dismissDialog() {
                dismiss();
            }

            @Override
            public void onMonthUpdate(String yearMonth) {
                super.onMonthUpdate(yearMonth);
                LogUtils.i("CalendarDialogFragment", "onMonthUpdate:" + yearMonth);

                // This step only disables next; re-enabling happens in onLastMonthClick.
                updateNextEnabled(yearMonth);

                if (listener != null) {
                    listener.onMonthSelected(yearMonth);
                }
            }

            @Override
            public void onRangeChanged(int position, int start, int end) {
                super.onRangeChanged(position, start, end);
            }
        });
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Window attributes are applied before super.onStart.
            configureWindow(window);
        }
        super.onStart();
    }

    private void configureWindow(Window window) {

        window.setBackgroundDrawableResource(R.drawable.ww_bg_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width minus a 4 dp margin on each side. The dialog sits centered
        // horizontally, 140 dp below the top, with a 0.2 dim.
        params.width = DensityUtils.getScreenWidth() - DensityUtils.dp2px(4) * 2;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.y = DensityUtils.dp2px(140);
        params.dimAmount = 0.2f;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings after the view is torn down.
        unbinder.unbind();
    }

    private void updateNextEnabled(String displayedMonth) {
        String currentMonth = getCurrentMonth();
        if (TextUtils.equals(displayedMonth, currentMonth)) {
            mCalendarView.setNextEnabled(false);
        }
    }

    private String getCurrentMonth() {
        return DateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM");
    }

    /**
     * Appends "-" and the calendar's selected day, padded to two digits: day 5 gives the suffix
     * "-05", day 12 gives "-12".
     */
    public String buildDateString(String yearMonth) {
        StringBuilder builder = new StringBuilder("");
        builder.append(yearMonth);
        builder.append("-");
        int selectDay = mCalendarView.getSelectDay();
        if (selectDay < 10) {
            builder.append("0");
        }
        builder.append(selectDay);
        return builder.toString();
    }

    //整合数据，设置到日历上
    public void setDayData(List<DayDetect> result) {
        LogUtils.i("CalendarDialogFragment", "queryMonthData onSuccess 没有数据");
        if (result == null) {
            return;
        }

        // Null entries are skipped, so the list can end up shorter than result.
        List<CustomCalendar.DayExtra> customExtras = new ArrayList<>(result.size());

        for (DayDetect day : result) {
            if (day == null) {
                continue;
            }
            // The level is computed once per day from getMax and captured by the extra. Levels 1,
            // 2 and 3 set the matching flag; any other value sets none.
            int level = VelocityClassifier.getInstance().classify(day.getMax());
            customExtras.add(new CustomCalendar.DayExtra() {
                @Override
                public boolean isFirstLevel() {
                    return level == 1;
                }

                @Override
                public boolean isSecondLevel() {
                    return level == 2;
                }

                @Override
                public boolean isThirdLevel() {
                    return level == 3;
                }

                @Override
                public String getDayString() {
                    // Each extra identifies its day as the record time formatted "yyyy-MM-dd".
                    return DateFormatUtil.format(day.getTime(), "yyyy-MM-dd");
                }
            });
        }

        mCalendarView.setExtras(customExtras);
    }

    /**
     * Only stores the values; they take effect when initCalendar runs in onCreateView.
     */
    public void setDate(int year, int month, int day, int mode) {
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        this.mDisplayMode = mode;
    }
}
