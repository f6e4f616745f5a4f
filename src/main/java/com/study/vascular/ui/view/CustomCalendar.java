/*
 * Builds a month grid of TextViews in code and rebuilds the whole grid whenever the month,
 * selected day, mode or extras change. The month Calendar is kept on day 1, and selectDay holds
 * the chosen day within that month. In mode 2 the whole row holding that day is shaded, not the
 * day alone. Clicks on cells and arrows go to an OnCalendarClickListener. The arrows only notify
 * the listener; moving the month is left to switchMonth.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.study.vascular.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month of days (Sunday first) under a header with the month and arrows to the months before
 * and after. Days with an extra are coloured by its level; the selected day (in week mode its
 * week) is shaded.
 */
public class CustomCalendar extends LinearLayout {

    /**
     * Colours for the first, second and third level of an extra, at indexes 0 to 2.
     */
    private static final int[] LEVEL_COLORS = {0xFF43A047, 0xFFFB8C00, 0xFFE53935};

    private final TextView mTvNext;
    private final TextView mTvMonth;
    private final LinearLayout mDays;
    private final Calendar month = Calendar.getInstance();
    private int selectDay;
    /**
     * 1 shades only the selected day; 2 shades the whole week row holding it.
     */
    private int mode = 1;
    private boolean nextEnabled = true;
    private List<DayExtra> extras = new ArrayList<>(0);
    private OnCalendarClickListener listener;

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        addView(header);
        addText(header, "<", 1).setOnClickListener(v -> {
            if (listener != null) listener.onLastMonthClick();
        });
        mTvMonth = addText(header, "", 5);
        mTvNext = addText(header, ">", 1);
        mTvNext.setOnClickListener(v -> {
            if (listener != null && nextEnabled) listener.onNextMonthClick();
        });
        mDays = new LinearLayout(context);
        mDays.setOrientation(VERTICAL);
        addView(mDays);
        // Takes today's day of the month before month is moved to day 1.
        selectDay = month.get(Calendar.DAY_OF_MONTH);
        month.set(Calendar.DAY_OF_MONTH, 1);
        drawMonth();
    }

    public void initDate(int year, int month0, int day, int mode) {
        // month0 is zero-based, as Calendar.MONTH expects.
        month.set(year, month0, 1);
        selectDay = day;
        this.mode = mode;
        drawMonth();
    }

    public void setNextEnabled(boolean enabled) {
        nextEnabled = enabled;
        mTvNext.setAlpha(enabled ? 1f : 0.3f);
    }

    public void switchMonth(int offset) {
        month.add(Calendar.MONTH, offset);
        // Clamps the selected day to the new month's length; e.g. day 31 moving into a 30-day
        // month becomes 30.
        selectDay = Math.min(selectDay, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        drawMonth();
        if (listener != null) listener.onMonthUpdate(getDisplayedMonth());
    }

    public String getDisplayedMonth() {
        return DateUtils.format(month.getTimeInMillis(), "yyyy-MM");
    }

    public int getSelectDay() {
        return selectDay;
    }

    public void setExtras(List<DayExtra> extras) {
        this.extras = extras;
        drawMonth();
    }

    public void setOnClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    private void drawMonth() {
        mTvMonth.setText(getDisplayedMonth());
        mDays.removeAllViews();
        // Number of blank cells before day 1 with Sunday first; e.g. a month starting on Wednesday
        // has DAY_OF_WEEK 4, so offset 3.
        int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Row of the selected day; e.g. offset 3 and day 10 give (10+3-1)/7 = 1, the second row.
        int selectRow = (selectDay + offset - 1) / 7;
        LinearLayout row = null;
        // Rounds the cells up to whole weeks; e.g. offset 3 and 31 days give (3+31+6)/7 = 5 rows,
        // or 35 cells.
        for (int cell = 0; cell < ((offset + count + 6) / 7) * 7; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                mDays.addView(row);
            }
            int day = cell - offset + 1;
            // Cells before day 1 or after the last day are blank placeholders without click
            // handlers that keep the columns aligned.
            if (day < 1 || day > count) {
                addText(row, "", 1);
                continue;
            }
            TextView cellView = addText(row, String.valueOf(day), 1);
            // The tag is in yyyy-MM-dd form and is matched against each extra's day string.
            String dayStr = getDisplayedMonth() + (day < 10 ? "-0" : "-") + day;
            cellView.setTag(dayStr);
            boolean selected = mode == 2 ? cell / 7 == selectRow : day == selectDay;
            cellView.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
            // An extra with a level replaces the selection shade, and its text turns black on the
            // selected cell and white otherwise. An extra with none of the three levels leaves the
            // cell unchanged.
            for (DayExtra extra : extras) {
                if (dayStr.equals(extra.getDayString())) {
                    int level = extra.isFirstLevel() ? 0 : extra.isSecondLevel() ? 1 : extra.isThirdLevel() ? 2 : -1;
                    if (level >= 0) {
                        cellView.setBackgroundColor(LEVEL_COLORS[level]);
                        cellView.setTextColor(selected ? Color.BLACK : Color.WHITE);
                    }
                }
            }
            // Captured per cell so the click handler knows its own row.
            int rowIndex = cell / 7;
            cellView.setOnClickListener(v -> {
                selectDay = day;
                // The grid is redrawn before the listener runs, so the new shading and
                // getSelectDay already reflect the click.
                drawMonth();
                if (listener == null) return;
                listener.onDayClick(day, dayStr);
                // In week mode it also reports the row index and the row's first and last real
                // day, clamped to the month; e.g. offset 3, 31 days and row 0 give days 1 to 4.
                if (mode == 2)
                    listener.onRangeChanged(rowIndex, Math.max(1, rowIndex * 7 - offset + 1), Math.min(count, rowIndex * 7 - offset + 7));
            });
        }
    }

    private TextView addText(LinearLayout parent, String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        // 10 dp of vertical padding, converted to pixels.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        // Zero width with a weight shares the row by weight: the month label gets five parts and
        // each arrow one in the header, and the day cells get equal parts.
        parent.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    /**
     * Only the two arrow callbacks must be implemented; the other three do nothing by default.
     */
    public static abstract class OnCalendarClickListener {

        public void onDayClick(int day, String dayStr) {
        }

        public void onMonthUpdate(String yearMonth) {
        }

        public void onRangeChanged(int position, int start, int end) {
        }

        public abstract void onLastMonthClick();

        public abstract void onNextMonthClick();
    }

    /**
     * A day that carries a level. getDayString must use the yyyy-MM-dd form to match a cell tag,
     * and the first level that returns true is the one used.
     */
    public interface DayExtra {
        boolean isFirstLevel();

        boolean isSecondLevel();

        boolean isThirdLevel();

        String getDayString();
    }
}
