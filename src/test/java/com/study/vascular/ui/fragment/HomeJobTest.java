/*
 * Before each test it signs in to Parse, builds a study id from the health code and makes it the
 * only current one, and saves a PWV reference row. Each test then writes rows to Parse and opens
 * MainActivity to read the home tab. The user helper saves a USER_INFO_BEAN row (flag 0 for the
 * user, 1 for a relative) and returns a fresh account id. The result and day helpers attach
 * DETECT_RESULT and DAY_DETECT rows to that id through the app's own fill methods, so the fields
 * match what home reads. The tests cover the latest result and the 91-day summary, switching to a
 * relative, the empty state, and a result arriving after it.
 */
package com.study.vascular.ui.fragment;

import static com.study.vascular.TestSupport.signInWithParse;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.study.vascular.R;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.PwvStore;
import com.study.vascular.ui.activity.MainActivity;
import com.study.vascular.utils.DateUtils;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The home tab fed from Parse: the latest result and the 91-day summary, a relative's data, the empty state. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    private final long today = DateUtils.getDayStart(System.currentTimeMillis());
    private String studyId;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void signIn() throws Exception {
        // Registers ample free space on the files directory before any store is used.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
        PwvStore.getInstance().saveAll(Collections.singletonList(new PWVData(45, 6f, 8f, 10f)));
        // Every user row saved below carries this study id. Clearing the user ids first leaves it
        // as the only current id.
        studyId = "study-" + signInWithParse().getHealthCode();
        UserInfoManager.getInstance().clearUserIds();
        UserInfoManager.getInstance().setUserStudyId(studyId);
    }

    @Test
    public void latestResultAndQuarterChartFromSyncedData() throws Exception {
        // The summary comes from the two day rows: 3 + 1 = 4 results, average (3×8 + 1×7) / 4 =
        // 7.75, shown as 7.8, max 9.0 and min 6.0. The hour-old result at 8.6 is the latest one
        // shown.
        String me = user("Li", 0);
        result(me, System.currentTimeMillis() - 3_600_000L, 8.6f, 2, 72);
        result(me, today - 5 * DateUtils.DAY, 7f, 1, 65);
        day(me, today - DateUtils.DAY, 9f, 7f, 8f, 3);
        day(me, today - 10 * DateUtils.DAY, 8f, 6f, 7f, 1);

        openHome();
        waitFor(() -> text(R.id.tv_home_rate).equals("PWV is 8.6 m/s"));
        assertEquals("Li", text(R.id.tv_home_name));
        assertEquals("♥ 72 bpm", text(R.id.tv_home_pulse));
        // Type 2 of the latest result appears as the result_little_hard text. Pulse 72 appears
        // with a heart and bpm.
        assertEquals(main.getString(R.string.result_little_hard), text(R.id.tv_result_type));
        assertEquals("Reference for your age: " + main.getString(R.string.result_scope_standard_1), text(R.id.temp));
        waitFor(() -> text(R.id.tv_recently_total).equals("4 results, average 7.8, max 9.0, min 6.0 m/s"));
        waitFor(() -> text(R.id.tv_questionnaire_name).equals("Health background"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_questionnaire).getVisibility());
    }

    @Test
    public void switchingToTheRelativeShowsTheRelativesData() throws Exception {
        result(user("Li", 0), System.currentTimeMillis() - 3_600_000L, 8.6f, 2, 72);
        String grandpa = user("Grandpa", 1);
        result(grandpa, System.currentTimeMillis() - 7_200_000L, 11.2f, 3, 81);
        day(grandpa, today - 2 * DateUtils.DAY, 12f, 10f, 11f, 2);

        openHome();
        waitFor(() -> text(R.id.tv_home_rate).equals("PWV is 8.6 m/s"));
        // The avatar opens an account picker with two entries, the user and the relative. Item 1
        // picks the relative.
        main.findViewById(R.id.ll_image).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> accounts.getCount() == 2);
        shadowOf(accounts).performItemClick(1);

        waitFor(() -> text(R.id.tv_home_rate).equals("PWV is 11.2 m/s"));
        assertEquals("Grandpa", text(R.id.tv_home_name));
        assertEquals("♥ 81 bpm", text(R.id.tv_home_pulse));
        // The relative's only day row gives 2 results, average 11.0, max 12.0 and min 10.0.
        waitFor(() -> text(R.id.tv_recently_total).equals("2 results, average 11.0, max 12.0, min 10.0 m/s"));
    }

    @Test
    public void withoutResultsTheEmptyStateShows() throws Exception {
        user("Li", 0);
        openHome();
        // With a user row but no results, the summary shows the no-results text, the type shows
        // no_detect_record, the rate shows dashes and tv_more is hidden.
        waitFor(() -> text(R.id.tv_recently_total).equals("No results in the last 91 days"));
        waitFor(() -> text(R.id.tv_result_type).equals(main.getString(R.string.no_detect_record)));
        assertEquals("Li", text(R.id.tv_home_name));
        assertEquals("PWV is -- m/s", text(R.id.tv_home_rate));
        assertEquals(View.GONE, main.findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void aRecentResultAfterTheEmptyStateEndsTheNoRecordTip() throws Exception {
        String me = user("Li", 0);
        openHome();
        waitFor(() -> text(R.id.tv_result_type).equals(main.getString(R.string.no_detect_record)));
        // This result is saved to the local DetectResultStore, not to Parse, and is dated an hour
        // ago so that it is recent.
        DetectResultStore.getInstance().save(new DetectResult(System.currentTimeMillis() - 3_600_000L, me, 8.6f, 2, 0, 72,
                "1_45_175_70", "", "1"));
        // The user chosen again (as the detect screen posts it): home reloads her latest result.
        EventBus.getDefault().post(new EventBusBean(7));
        // The reload must show 8.6 before the lifecycle check.
        waitFor(() -> text(R.id.tv_home_rate).equals("PWV is 8.6 m/s"));
        // A stop followed by start and resume gives the activity a chance to show the no-record
        // tip again. The latest popup must not be showing.
        controller.pause().stop().start().resume();
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse("the no-record tip is back", tip != null && tip.isShowing());
    }

    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The user's (flag 0) or a relative's (flag 1) row on Parse; returns the account id. */
    private String user(String name, int flag) throws Exception {
        // nanoTime keeps account ids distinct between calls in one test.
        String accountId = "account-" + System.nanoTime();
        UserInfoBean user = new UserInfoBean(accountId, System.currentTimeMillis(), studyId, flag, 1, 45, "1980-01-01",
                175, 70, name, "13800000000", "", 1, "", "");
        ParseObject row = new ParseObject("USER_INFO_BEAN");
        // putUserInfo copies the bean's fields into the Parse row before it is saved.
        UserInfoManager.getInstance().putUserInfo(user, row);
        row.save();
        return accountId;
    }

    private static void result(String accountId, long time, float velocity, int type, int pulse) throws Exception {
        ParseObject row = new ParseObject("DETECT_RESULT");
        DetectDataManager.getInstance().fillDetectResultObject(
                new DetectResult(time, accountId, velocity, type, 0, pulse, "1_45_175_70", "", "1"), row);
        row.save();
    }

    private static void day(String accountId, long time, float max, float min, float avg, int number) throws Exception {
        DayDetect day = new DayDetect(null, time, accountId, max, min, avg, "1_45_175_70", 2, number, "1");
        // The key is built before the row is filled, so the saved DAY_DETECT row carries it.
        day.buildKey();
        ParseObject row = new ParseObject("DAY_DETECT");
        DetectDataManager.getInstance().fillDayDetectObject(day, row);
        row.save();
    }
}
