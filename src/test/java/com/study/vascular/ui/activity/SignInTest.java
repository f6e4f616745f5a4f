/*
 * Runs the login screen through a Huawei ID sign-in and checks where the app goes next. With no
 * user record on Parse the user lands on ProductIntroductionActivity; once a USER_INFO_BEAN row
 * exists, the same sign-in leads to MainActivity. signIn builds LoginRegistActivity, taps the HMS
 * button and returns either the sign-in activity's real result or a cancel for the captured
 * request. nextScreen waits for the activity the login screen starts and returns its class name. A
 * cancelled sign-in must keep the user on the screen with a toast.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.support.hwid.service.HuaweiIdSignInActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.study.vascular.R;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.utils.ClickFilter;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2: sign in with the stand-in Huawei account, the research-platform stand-in and Parse. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Random ids in the hms.* system properties keep each test's account distinct, so one
        // test's records never decide another test's route.
        String id = UUID.randomUUID().toString();
        System.setProperty("hms.unionId", "union-" + id);
        System.setProperty("hms.openId", "open-" + id);
    }

    /** Taps "sign in" and answers the Huawei sign-in with its result, or a cancel. */
    private static LoginRegistActivity signIn(boolean cancel) {
        LoginRegistActivity login = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
        // Advances the main looper by two seconds, so delayed start-up work on the login screen
        // has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ClickFilter.getInstance().isRepeatedClick(View.NO_ID);
        login.findViewById(R.id.btn_hms_login).performClick();
        // The tap starts the sign-in for a result. The captured intent is the request that the
        // result is paired with.
        Intent request = shadowOf(login).getNextStartedActivity();
        if (cancel) {
            shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            // The sign-in activity is run on that same intent, and its result code and data are
            // fed back as if it had returned to the login screen.
            Activity hms = Robolectric.buildActivity(HuaweiIdSignInActivity.class, request).setup().get();
            shadowOf(login).receiveResult(request, shadowOf(hms).getResultCode(), shadowOf(hms).getResultIntent());
        }
        return login;
    }

    private static String nextScreen(LoginRegistActivity login) {
        // The next screen is started after asynchronous work, so this polls until an activity is
        // started and then consumes that intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void newUserGoesToProductIntroductionThenWithARecordToMain() throws Exception {
        // A first sign-in with no record must also leave a current Parse user that has an object
        // id.
        assertEquals(ProductIntroductionActivity.class.getName(), nextScreen(signIn(false)));
        ParseUser user = ParseUser.getCurrentUser();
        assertNotNull(user.getObjectId());

        // Saves a record with flag 0, effective 1 and a study id built from the user's object id.
        // A second sign-in with the same ids then goes to MainActivity.
        ParseObject record = new ParseObject("USER_INFO_BEAN");
        record.put(UserInfoBeanDao.Properties.Flag.name, 0);
        record.put(UserInfoBeanDao.Properties.Effective.name, 1);
        record.put(UserInfoBeanDao.Properties.UserStudyId.name, "study-" + user.getObjectId());
        record.save();
        assertEquals(MainActivity.class.getName(), nextScreen(signIn(false)));
    }

    @Test
    public void cancelledHuaweiSignInStaysWithAMessage() {
        LoginRegistActivity login = signIn(true);
        // Idles the looper so the toast posted after the cancel is shown. No screen is started,
        // and the login screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.fail_hms_auth), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
