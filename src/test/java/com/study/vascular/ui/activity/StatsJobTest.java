/*
 * Seeds the local stores with one PWV reference row, a current user, three of today's detect
 * results and day summaries for today and for the first two days of last month. It then drives
 * StatisticsActivity through its day, month and year pages. The pages share view ids, so every
 * figure is read from whichever fragment is visible, and waitFor absorbs the asynchronous loading.
 * The other two tests check that the day list shows only the three newest results, newest first,
 * and that PulseVelocityView maps a tap's x position to a result time when its data was set before
 * layout.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.click;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.PwvStore;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.ui.view.PulseVelocityView;
import com.study.vascular.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** History: the day's results and count, an empty day, a past month's figures by paging, its year, the calendar's marks. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobTest {

    /**
     * The same info string is given to every seeded result and summary.
     */
    private static final String INFO = "1_45_175_70";
    private final UserInfoBean user = new UserInfoBean("acc1", 1L, "study1", 0, 1, 45, "1980-01-01", 175, 70, "acc1", "", "", 1, "", "");
    /**
     * today is midnight of the current day. lastMonth steps one millisecond back from this month's
     * start into the previous month and takes that month's start, so for any day it gives the
     * first instant of the month before.
     */
    private final long today = DateUtils.getDayStart(System.currentTimeMillis());
    private final long lastMonth = DateUtils.getMonthStart(DateUtils.getMonthStart(today) - 1);

    @Before
    public void store() {
        // Registers ample free space on the files directory before the database is opened.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        PwvStore.getInstance().saveAll(Collections.singletonList(new PWVData(45, 6f, 8f, 10f)));
        UserInfoManager.getInstance().setUserInfo(user);
        // Three results at one, two and three minutes past midnight, with velocities 7, 8 and 9.
        // They match today's summary below: max 9, min 7, 3 tests.
        for (int i = 1; i <= 3; i++)
            DetectResultStore.getInstance().save(new DetectResult(today + i * 60000L, "acc1", 6f + i, 1, 0, 70, INFO, "", DetectResult.NOT_UPLOADED));
        day(today, 9f, 7f, 8f, 3);
        // Last month's two summaries give 2 + 4 = 6 tests, a max of 11 from the first day and a
        // min of 5 from the second. The month page is expected to show these figures.
        day(lastMonth, 11f, 6f, 8f, 2);
        day(lastMonth + DateUtils.DAY, 9f, 5f, 7f, 4);
    }

    @Test
    public void dayMonthPagingAndCalendar() {
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class,
                new Intent().putExtra("UserInfoBean", user)).setup();
        StatisticsActivity activity = controller.get();
        // The count loads asynchronously. Once it reads 3, the max, the min and the latest
        // velocity (9.0, from the 00:03 result) are read.
        waitFor(() -> text(activity, R.id.tv_detect_number).equals("Today:  3x"));
        assertEquals("9.0", text(activity, R.id.tv_max_pwv));
        assertEquals("7.0", text(activity, R.id.tv_min_pwv));
        assertEquals("PWV 9.0 m/s", text(activity, R.id.tv_pluse_velocity));
        RecyclerView list = activity.findViewById(R.id.rlv_day_result);
        assertEquals(3, list.getAdapter().getItemCount());
        // "View more" hands all three of today's results to the next screen in the results extra.
        activity.findViewById(R.id.tv_view_more).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("results").size());
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_center_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The centre date opens a calendar dialog, tagged CanlendarFragment as spelled. Today's
        // cell is tagged with its yyyy-MM-dd date and must take the orange marking colour once the
        // marks have loaded.
        DialogFragment calendar = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CanlendarFragment");
        String day = DateUtils.format(today, "yyyy-MM-dd");
        waitFor(() -> calendar.getView() != null && color(calendar.getView().findViewWithTag(day)) == 0xFFFB8C00);
        calendar.dismiss();

        // Fragment 0 is the day page. Paging left to yesterday, which has no data, shows
        // ll_current_data and hides the result list; paging right restores today's count of 3.
        View dayPage = activity.getSupportFragmentManager().getFragments().get(0).getView();
        click(dayPage.findViewById(R.id.iv_left));
        waitFor(() -> dayPage.findViewById(R.id.ll_current_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dayPage.findViewById(R.id.rlv_day_result).getVisibility());
        click(dayPage.findViewById(R.id.iv_right));
        waitFor(() -> text(activity, R.id.tv_detect_number).equals("Today:  3x"));

        activity.findViewById(R.id.rb_stats_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment 1 is the month page. One step left reaches last month, with 6 tests, max 11.0
        // and min 5.0, and the centre date starts with that month's first day.
        activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.iv_left).performClick();
        waitFor(() -> text(activity, R.id.tv_detect_number).equals("Month:  6x"));
        assertEquals("11.0", text(activity, R.id.tv_max_pwv));
        assertEquals("5.0", text(activity, R.id.tv_min_pwv));
        assertTrue(text(activity, R.id.tv_center_date).startsWith(DateUtils.format(lastMonth, "yyyy/MM/dd")));

        activity.findViewById(R.id.rb_stats_year).performClick();
        // The year page is opened after the month paging and must show an average of 7.3 and a max
        // of 11.0.
        waitFor(() -> text(activity, R.id.tv_pluse_velocity).equals("Average PWV 7.3 m/s"));
        assertEquals("11.0", text(activity, R.id.tv_max_pwv));
        // Takes the activity through pause, stop and destroy so its lifecycle-bound work ends
        // inside the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theDayListShowsTheLatestThreeFirst() {
        // An earlier result of a higher class, which the store lists first.
        DetectResultStore.getInstance().save(new DetectResult(today + 30000L, "acc1", 12f, 3, 0, 70, INFO, "", DetectResult.NOT_UPLOADED));
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class,
                new Intent().putExtra("UserInfoBean", user)).setup().get();
        // With the fourth result, of class 3 at 00:00:30, the count becomes 4. The list still
        // holds only three rows: 00:03 on top and 00:01 last, so the earlier result the store
        // lists first is left out.
        waitFor(() -> text(activity, R.id.tv_detect_number).equals("Today:  4x"));
        RecyclerView list = activity.findViewById(R.id.rlv_day_result);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("00:03", rowTime(list, 0));
        assertEquals("00:01", rowTime(list, 2));
    }

    @Test
    public void theDayChartGivenItsResultsBeforeLayoutSelectsTheTappedOne() {
        // The chart gets its type, its one-day range and results at 6:00, 12:00 and 18:00 before
        // it is ever measured, and is then laid out at 1080 by 600.
        PulseVelocityView chart = new PulseVelocityView(RuntimeEnvironment.getApplication());
        List<Long> picked = new ArrayList<>();
        chart.setListener(picked::add);
        List<DetectResult> results = new ArrayList<>();
        for (int hour = 6; hour <= 18; hour += 6)
            results.add(new DetectResult(today + hour * 3600000L, "acc1", 8f, 1, 0, 70, INFO, "", DetectResult.NOT_UPLOADED));
        chart.setStatisticsType(1).setStartTime(today).setEndTime(today).setResultList(results);
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 600);
        // A tap on the plot's middle (12:00), away from the ball.
        long now = SystemClock.uptimeMillis();
        // x = 540 is half of the 1080 width. The down and up events 50 ms apart form a tap, and
        // the listener must receive exactly one time, that of the 12:00 result.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540, 10, 0));
        assertEquals(Collections.singletonList(today + 12 * 3600000L), picked);
    }

    private static String rowTime(RecyclerView list, int position) {
        // Creates and binds a row by hand for the given position, so a row's time can be read
        // whether or not it is laid out on screen.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tv_item_time)).getText().toString();
    }

    private static void day(long time, float max, float min, float avg, int number) {
        // The key is built before the save, so the store can identify the summary.
        DayDetect day = new DayDetect(null, time, "acc1", max, min, avg, INFO, 2, number, DayDetect.NOT_UPLOADED);
        day.buildKey();
        DayDetectStore.getInstance().save(day);
    }

    /** The text of the shown page's view. */
    private static String text(StatisticsActivity activity, int id) {
        // Returns the view's text from the first visible page, or an empty string when no page is
        // visible yet, which keeps waitFor polling instead of failing.
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments())
            if (page.isVisible())
                return ((TextView) page.getView().findViewById(id)).getText().toString();
        return "";
    }

    private static int color(View view) {
        // Gives 0 for a missing view or a background that is not a plain colour, so the calendar
        // wait keeps polling until the cell exists and is coloured.
        return view != null && view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }
}
