/*
 * Fills the personal-info form end to end through clicks, wheel drags and the province and city
 * pickers. Then it checks where the data lands: the next screen, the Parse table, the local
 * database and the research platform's study data. The same form, opened with key_flag, adds a
 * relative, and it must keep its next button disabled until every field, the city included, is
 * set. Helpers find dialog fragments by tag and rows by their text, and hand picker results back
 * the way the system would.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.click;
import static com.study.vascular.TestSupport.idle;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.BridgeManager2;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.vascular.R;
import com.study.vascular.TestSupport;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.LocationHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Joining the study and adding a relative through the personal-info form, against the real Parse
 * server and the research-platform stand-in (both started by stubs/servers.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class JoinStudyTest {
    /**
     * Robolectric's application; its shadow collects the activities started by every screen, which
     * the tests read in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void roomOnDisk() {
        // Registers room on disk for the files directory before the database or any file is
        // written.
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
    }

    @Test
    public void newUserJoinsAndLandsOnMain() throws Exception {
        // The returned health code is used only as the failure message of the final upload check.
        String userId = signIn();
        ProductIntroductionActivity intro = Robolectric.buildActivity(ProductIntroductionActivity.class).setup().get();
        click(intro.findViewById(R.id.tv_start_device));
        // The intro screen's start is taken from the application's queue and used to build the
        // form.
        InputInfoActivity form = Robolectric.buildActivity(InputInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        click(form.findViewById(R.id.rb_male));
        click(form.findViewById(R.id.ll_birthday));
        ViewGroup wheels = dialog(form, "age").findViewById(R.id.ww_dialog_content);
        // Dragging the first wheel down by 3 rows moves to earlier items; the asserts then expect
        // a birth year of the current year minus 49.
        drag(wheels.getChildAt(0), 3);
        confirm(form, "age");
        int birthYear = DateUtils.getCurrentYear() - 49;
        // The label must start with that year followed by 年, and the stored birth date below must
        // be that year with -01-01.
        assertTrue(text(form, R.id.tv_age).startsWith(birthYear + "年"));
        click(form.findViewById(R.id.ll_height));
        // Dragging up by 5 rows moves to later items and must land on 175cm.
        drag(((ViewGroup) dialog(form, "Height").findViewById(R.id.ww_dialog_content)).getChildAt(0), -5);
        confirm(form, "Height");
        assertEquals("175cm", text(form, R.id.tv_height));
        click(form.findViewById(R.id.ll_weight));
        // Weight is confirmed at the wheel's starting value.
        confirm(form, "Weight");
        pickCity(form, "Zhejiang", "Hangzhou");
        assertEquals("Zhejiang/Hangzhou", text(form, R.id.tv_city));

        View next = form.findViewById(R.id.btn_next);
        // With every field set, including the city, next must be enabled.
        assertTrue(next.isEnabled());
        click(next);
        // The main screen's start comes only after submitting, so it is polled for before being
        // taken from the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String name = text(form, R.id.tv_nickname);
        // The Parse row is looked up by the nickname the form shows, which this test never typed.
        ParseObject remote = ParseQuery.getQuery("USER_INFO_BEAN").whereEqualTo("username", name).getFirst();
        assertEquals("Hangzhou", remote.getString("city"));
        assertEquals(175, remote.getInt("height"));
        // The remote row carries flag 0, while the relative test expects 1.
        assertEquals(0, remote.getInt("flag"));
        UserInfoBean local = findLocal(name);
        assertEquals(birthYear + "-01-01", local.getBirthDate());
        // The local record must carry the study id that UserInfoManager holds after the join.
        assertEquals(UserInfoManager.getInstance().getUserStudyId(), local.getUserStudyId());
        String accountId = local.getAccountId();
        // Uploads reach the platform later, so the account id is polled for before the city field
        // is checked in the same JSON text.
        waitFor(() -> uploads().contains(accountId));
        assertTrue(userId, uploads().contains("\"city\":\"Hangzhou\"") && uploads().contains(accountId));
    }

    @Test
    public void relativeIsAddedFromTheFamilyList() throws Exception {
        signIn();
        // Opened with key_flag 2; the saved record must then carry flag 1, and sex 0 for the
        // female choice.
        InputInfoActivity form = Robolectric.buildActivity(InputInfoActivity.class,
                new Intent(app, InputInfoActivity.class).putExtra("key_flag", 2)).setup().get();
        click(form.findViewById(R.id.rb_female));
        click(form.findViewById(R.id.ll_nickname));
        ((EditText) dialog(form, "nickname").findViewById(R.id.ww_dialog_input)).setText("Grandma Li");
        confirm(form, "nickname");
        click(form.findViewById(R.id.ll_birthday));
        // Age, height and weight are confirmed at their starting values.
        confirm(form, "age");
        click(form.findViewById(R.id.ll_height));
        confirm(form, "Height");
        click(form.findViewById(R.id.ll_weight));
        confirm(form, "Weight");

        click(form.findViewById(R.id.btn_next));
        // For a relative the form finishes instead of opening another screen.
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        UserInfoBean local = findLocal("Grandma Li");
        assertEquals(1, local.getFlag());
        assertEquals(0, local.getSex());
        // Exactly one Parse row must have this name with flag 1.
        assertEquals(1, ParseQuery.getQuery("USER_INFO_BEAN").whereEqualTo("username", "Grandma Li").whereEqualTo("flag", 1).count());
    }

    @Test
    public void nextStaysDisabledWhileAFieldIsEmpty() {
        // No sign-in here, since only the enabled state of next is checked.
        InputInfoActivity form = Robolectric.buildActivity(InputInfoActivity.class,
                new Intent(app, InputInfoActivity.class).putExtra("key_flag", 1)).setup().get();
        View next = form.findViewById(R.id.btn_next);
        click(form.findViewById(R.id.rb_female));
        click(form.findViewById(R.id.ll_birthday));
        confirm(form, "age");
        click(form.findViewById(R.id.ll_height));
        confirm(form, "Height");
        click(form.findViewById(R.id.ll_weight));
        confirm(form, "Weight");
        // Everything except the city is set, and next must still be disabled.
        assertFalse("no city yet", next.isEnabled());
        pickCity(form, "Beijing", "Beijing");
        assertTrue(next.isEnabled());
    }

    @Test
    public void withOnlyNetworkLocationOnAndNoFixThePickerSaysItCannotLocate() {
        // Location permissions are granted, GPS is off and the network provider is on, with no
        // location ever supplied.
        shadowOf(app).grantPermissions(LocationHelper.getPermissions());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ProvincePickerActivity provinces = Robolectric.buildActivity(ProvincePickerActivity.class).setup().get();
        // Advances the main looper 11 seconds with no fix delivered before the location text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getString(R.string.can_not_get_current_location),
                ((TextView) provinces.findViewById(R.id.tv_location)).getText().toString());
    }

    /** Signs a fresh user in to the research platform, as the sign-in screen does. */
    private static String signIn() {
        // The health code becomes the union id, and the study id starts empty.
        String userId = TestSupport.signIn().getHealthCode();
        UserInfoManager.getInstance().setUnionId(userId);
        UserInfoManager.getInstance().setUserStudyId("");
        return userId;
    }

    /** Province row, then city row, with the results handed back as the system would. */
    private void pickCity(InputInfoActivity form, String province, String city) {
        click(form.findViewById(R.id.ll_city));
        // The form starts the province picker for a result; the intent is kept to build the picker
        // and to hand its result back.
        ShadowActivity.IntentForResult toProvince = shadowOf(form).getNextStartedActivityForResult();
        ProvincePickerActivity provinces = Robolectric.buildActivity(ProvincePickerActivity.class, toProvince.intent).setup().get();
        click(row(provinces.findViewById(R.id.ll_all_area), province));
        ShadowActivity.IntentForResult toCity = shadowOf(provinces).getNextStartedActivityForResult();
        CityPickerActivity cities = Robolectric.buildActivity(CityPickerActivity.class, toCity.intent).setup().get();
        click(row(cities.findViewById(R.id.ll_all_area), city));
        // Results flow back inner first: the city picker's result goes to the province picker,
        // then the province picker's result goes to the form, whose city label the caller checks.
        shadowOf(provinces).receiveResult(toCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(form).receiveResult(toProvince.intent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        idle();
        // Drains the application's queue of started activities, so a later getNextStartedActivity
        // sees only starts made after the pick.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the pickers' starts are handled above
        }
    }

    private static View row(ViewGroup list, String text) {
        // Matches a row by the text of its tv_location child; if no row matches, the test fails
        // with the text it looked for.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tv_location)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View dialog(Activity activity, String tag) {
        // Dialogs are platform DialogFragments found by tag on the activity's fragment manager; a
        // missing one fails with the tag as the message.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    private static void confirm(Activity activity, String tag) {
        click(dialog(activity, tag).findViewById(R.id.ww_dialog_confirm));
    }

    /** Drags a wheel by whole rows (positive: down, towards earlier items). */
    private static void drag(View wheel, int rows) {
        // A row is taken as a fifth of the wheel's height; e.g. a height of 250 gives 50 pixels,
        // so rows 3 moves the finger 150 pixels down.
        float row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up events are sent 50 ms apart at the same x, and the up event ends where
        // the move did.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + rows * row, 0));
        // Idles the looper so work posted by the gesture runs before the caller confirms.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static UserInfoBean findLocal(String name) {
        // Reads every local user and returns the first whose username matches, failing if none
        // does.
        for (UserInfoBean bean : UserInfoDbManager.getInstance().listAllUserInfo()) {
            if (name.equals(bean.getUsername())) {
                return bean;
            }
        }
        throw new AssertionError("not in the local database: " + name);
    }

    /** The research platform's records of the signed-in user, as JSON text. */
    private static String uploads() {
        // Uses the current session token, so the records are those of the user signed in by
        // signIn.
        String token = BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider().getUserSessionInfo().getSessionToken();
        try {
            // The response is read as a Map and turned back into JSON text, so callers can search
            // it with contains.
            return BridgeClient.GSON.toJson(BridgeClient.call("/study/data?pageSize=100", null, Map.class, token));
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so callers declare nothing.
            throw new UncheckedIOException(e);
        }
    }
}
