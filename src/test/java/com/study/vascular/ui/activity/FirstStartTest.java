/*
 * Drives the first launch from the splash screen through the guide and the consent panel to the
 * sign-in hand-off. It also checks that a device of another brand gets a notice and no next
 * screen, and that view links are routed by the link-handling activity to the main screen.
 * Activities are built one at a time by Robolectric, and results are handed back by hand the way
 * the system would deliver them. setUp fixes the device brand, grants storage permissions and
 * clears the research-platform session; tearDown turns the running-app flag off again.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.shows;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.study.vascular.R;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** J1: the first start, against the research-platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The brand is set before any screen is built; the other-brand test overrides it to reach
        // the notice path.
        ShadowBuild.setBrand("HUAWEI");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the research platform's stored session so every test starts signed out.
        BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider().onClearSession();
    }

    @After
    public void tearDown() {
        // Resets the flag set by the link test so it does not carry into other tests.
        AppState.setActive(false);
    }

    @Test
    public void firstStartShowsGuideThenConsentPanelThenSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must open the guide first; its intent is kept both to build the guide and to
        // hand the result back.
        Intent guideStart = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guideStart.getComponent().getClassName());

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, guideStart).setup().get();
        // The indicator row must hold exactly three children.
        assertEquals(3, ((android.view.ViewGroup) guide.findViewById(R.id.ll_guide_indicators)).getChildCount());
        // Idling lets posted work run before the first page's title is looked for in the view
        // tree.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(guide.getWindow().getDecorView(), guide.getString(R.string.guide_title_1)));
        guide.findViewById(R.id.tv_guide_begin).performClick();
        assertTrue(guide.isFinishing());
        // Robolectric does not pass results between activities by itself, so the guide's result
        // code is fed to the splash by hand, together with the intent that started the guide.
        shadowOf(splash).receiveResult(guideStart, shadowOf(guide).getResultCode(), null);

        View panel = splash.findViewById(R.id.ll_splash_privacy);
        // waitFor polls until the consent panel becomes visible, so it may appear after posted or
        // background work.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        String consentText = ((TextView) splash.findViewById(R.id.tv_privacy)).getText().toString();
        assertTrue(consentText, consentText.contains(splash.getString(R.string.splash_dialog_str_2)));

        splash.findViewById(R.id.tv_confirm).performClick();
        // peek waits without consuming the start, and the next line then takes it and expects the
        // sign-in screen.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginRegistActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherBrandShowsTheNoticeAndStops() {
        ShadowBuild.setBrand("samsung");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A notice fragment tagged DesignatedDeviceDialog is present and no activity was started,
        // so the flow stops at the notice.
        assertNotNull(splash.getFragmentManager().findFragmentByTag("DesignatedDeviceDialog"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void healthAppAndPushLinksOpenMainWhenRunning() {
        // Marks the app as running, the condition under which the link must lead straight to the
        // main screen.
        AppState.setActive(true);
        Intent link = new Intent(Intent.ACTION_VIEW,
            Uri.parse("vascular://com.study.vascular/fromSportHealth{\"packageName\":\"com.huawei.health\",\"source\":\"health\"}"));
        // resolveActivity checks that the manifest's intent filter routes this link to the handler
        // before the handler is built directly.
        assertEquals(PushInfoHandlerActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, PushInfoHandlerActivity.class);
        PushInfoHandlerActivity handler = Robolectric.buildActivity(PushInfoHandlerActivity.class, link).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handler.isFinishing());

        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("vascular://com.study.vascular/news")).setClass(app, PushInfoHandlerActivity.class);
        PushInfoHandlerActivity forward = Robolectric.buildActivity(PushInfoHandlerActivity.class, push).setup().get();
        // A plain push link is forwarded with StartFromPushNotification set to true, and the
        // handler finishes in both cases.
        assertTrue(shadowOf(forward).getNextStartedActivity().getBooleanExtra("StartFromPushNotification", false));
        assertTrue(forward.isFinishing());
    }
}
