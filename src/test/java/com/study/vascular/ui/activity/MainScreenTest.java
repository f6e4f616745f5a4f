/*
 * Runs the main screen under Robolectric. Each bottom tab must show its fragment and be selected.
 * The measure button must go through a guide overlay to the detect screen, and a result of 100
 * from detect switches to the devices tab. Another test saves a result with upload state 2 plus a
 * pending key, and expects the next start to upload it to Parse, mark it 1, clear the pending
 * entry and store a push token for the study id. The last test posts the same sticky event twice
 * around a dialog and expects no sticky event left.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.signInWithParse;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.parse.ParseQuery;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.helper.AccountManager;
import com.study.vascular.helper.DetectDataManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.ui.fragment.DeviceFragment;
import com.study.vascular.ui.fragment.DiscoveryFragment;
import com.study.vascular.ui.fragment.HomeFragment;
import com.study.vascular.ui.fragment.MineFragment;
import com.study.vascular.ui.view.GuideView;
import com.study.vascular.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.util.UUID;

/** The main screen: tabs, the measure button, the pending uploads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private String accountId;

    @Before
    public void joined() {
        // Registers room on disk for the files directory before the screen or any store writes.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
        // A random account id per test keeps Parse queries from matching rows saved by other runs.
        accountId = "acc-" + UUID.randomUUID();
        UserInfoManager.getInstance().setUserStudyId("study-" + accountId);
        UserInfoManager.getInstance().setUserInfo(new UserInfoBean(accountId, 1L, "study-" + accountId, 0, 1, 45,
                "1980-01-01", 175, 70, accountId, "", "", 1, "", ""));
    }

    @Test
    public void eachTabShowsItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(main, HomeFragment.class, R.id.content_rb_home);
        tap(main, R.id.content_rb_devices);
        assertShown(main, DeviceFragment.class, R.id.content_rb_devices);
        tap(main, R.id.content_rb_discovery);
        assertShown(main, DiscoveryFragment.class, R.id.content_rb_discovery);
        tap(main, R.id.content_rb_mine);
        assertShown(main, MineFragment.class, R.id.content_rb_mine);
        tap(main, R.id.content_rb_devices);
        assertShown(main, DeviceFragment.class, R.id.content_rb_devices);
    }

    @Test
    public void measureButtonShowsTheGuideThenOpensDetectAndResult100ShowsDevices() {
        // Sets the connect state to 2 before the screen is built; the measure flow below must then
        // go through the guide.
        AccountManager.setConnectState(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.begin_detect);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide is looked for among the decor view's direct children and polled for until it
        // has been added.
        waitFor(() -> findGuide(decor) != null);
        GuideView guide = findGuide(decor);
        // Clicking the guide's last child must open detect for a result and detach the guide.
        guide.getChildAt(guide.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult detect = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DetectActivity.class.getName(), detect.intent.getComponent().getClassName());
        // The detect screen must be started with request code 180.
        assertEquals(180, detect.requestCode);
        assertFalse(guide.isAttachedToWindow());
        // Result code 100 is handed back by hand, then the looper is idled so the tab switch runs.
        shadowOf(main).receiveResult(detect.intent, 100, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, DeviceFragment.class, R.id.content_rb_devices);
    }

    @Test
    public void resultLeftOverWhenParseWasDownIsUploadedAndPushTokenKeptOnTheNextStart() throws Exception {
        signInWithParse();
        long time = System.currentTimeMillis();
        // Saved with upload state 2, and its time is recorded as a pending key; the next start
        // must change the state to 1.
        DetectResultStore.getInstance().save(new DetectResult(time, accountId, 8.5f, 2, 0, 72, "1_45_175_70", "", "2"));
        DetectDataManager.getInstance().addDetectResultKey(time);

        // Building the screen is all it takes to start the upload of the pending result.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "1".equals(DetectResultStore.getInstance().queryByTime(time).getUploadState()));
        assertEquals(8.5, ParseQuery.getQuery("DETECT_RESULT").whereEqualTo("accountId", accountId)
                .whereEqualTo("time", time).getFirst().getDouble("velocity"), 0.001);
        // The pending-result entry in shared preferences must be emptied after the upload.
        assertEquals("", SpUtils.getString("DETECT_RESULT", ""));
        // the push token of this phone is kept for the study id
        waitFor(() -> ParseQuery.getQuery("PUSH_TOKEN").whereEqualTo("userStudyId", "study-" + accountId).count() > 0);
    }

    @Test
    public void watchWithoutIdentifierAfterTheNoticeIsHandled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Event 12 with an empty device is posted sticky and shows a dialog tagged MainActivity.
        // After that dialog is dismissed, a second post must also be handled, leaving no sticky
        // EventBusBean at the end.
        EventBusBean unsupported = new EventBusBean(12);
        unsupported.setObject(new BltDevice());
        EventBus.getDefault().postSticky(unsupported);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("MainActivity")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().postSticky(unsupported);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EventBus.getDefault().getStickyEvent(EventBusBean.class));
    }

    private static void tap(MainActivity main, int id) {
        // One second of looper time passes before each click, letting posted and delayed work from
        // the previous tap finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> type, int tabId) {
        // Fragments are found in the support fragment manager with their simple class name as the
        // tag; the fragment must be visible and its tab selected.
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        assertNotNull(shown);
        assertTrue(shown.isVisible());
        assertTrue(main.findViewById(tabId).isSelected());
    }

    /**
     * Only direct children of the decor view are searched, so a guide nested deeper is not found
     * and null is returned.
     */
    private static GuideView findGuide(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GuideView) {
                return (GuideView) child;
            }
        }
        return null;
    }
}
