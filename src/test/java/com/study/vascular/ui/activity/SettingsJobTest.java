/*
 * Drives the settings screens under Robolectric and checks what each action leaves behind in
 * preferences, the platform session, the local database and the device managers. The privacy test
 * rebuilds PrivacyActivity after each change, so switch state must come back from storage and not
 * only from the first activity instance. The agreements test waits for consents to reach SpUtils
 * before it taps. The quit and logout tests first sign in through TestSupport and seed a user and
 * a device, then act and check that each store is emptied. The icon helper compares switch states
 * by the drawable resource each ImageView was built from.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.await;
import static com.study.vascular.TestSupport.click;
import static com.study.vascular.TestSupport.signIn;
import static com.study.vascular.TestSupport.signInWithParse;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.huawei.wearengine.StandInWatch;
import com.parse.ParseUser;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.helper.privacy.ProductImproveConfig;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.ui.detect.contract.LoginOutContract;
import com.study.vascular.ui.detect.presenter.LoginOutPresenter;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.atomic.AtomicReference;

/** Settings: privacy switches, agreements, logging out, quitting the study. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void privacySwitchesKeepTheirStateAcrossRestarts() {
        // Tapping the hospital-visit switch opens a dialog, found by the tag JoinProductDialog,
        // and the choice is only made when its confirm button is clicked.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        click(privacy.findViewById(R.id.iv_user_visit));
        click(((DialogFragment) privacy.getFragmentManager().findFragmentByTag("JoinProductDialog"))
                .getView().findViewById(R.id.ww_dialog_confirm));
        // A second, fresh PrivacyActivity must show visit on and join off, so the confirmed choice
        // outlives the first instance and the other switch is left untouched.
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(R.drawable.notice_on, icon(again, R.id.iv_user_visit));
        assertEquals(R.drawable.notice_off, icon(again, R.id.iv_join_switch));

        // Turning the switch off takes a single tap with no dialog. ProductImproveConfig then
        // reports it withdrawn, and a third fresh instance shows the off icon.
        click(again.findViewById(R.id.iv_user_visit));
        assertFalse(ProductImproveConfig.isHospitalVisitAgreed());
        assertEquals(R.drawable.notice_off, icon(Robolectric.buildActivity(PrivacyActivity.class).setup().get(), R.id.iv_user_visit));
    }

    @Test
    public void agreementsOpenThePlatformsPages() {
        AgreementsActivity agreements = Robolectric.buildActivity(AgreementsActivity.class).setup().get();
        // The tap waits for a non-empty LocalInformedConsents preference, so it comes after the
        // consent loading that the activity starts.
        waitFor(() -> !SpUtils.getString("LocalInformedConsents", "").isEmpty());
        click(agreements.findViewById(R.id.tv_privacy_statement));
        // The statement opens in-app in CustomWebViewActivity, with the address in the url extra.
        // Only the path suffix is checked, so the host may vary.
        Intent page = shadowOf(agreements).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/content/privacy.html"));
    }

    @Test
    public void quitTakesTheUserOutOfTheProjectAndClearsLocalData() {
        // The provider comes from the same BridgeManager2 instance, keyed by APP_ID, that the app
        // uses, so the test can join the project directly and later probe it.
        AuthenticationProvider platform = BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider();
        signIn();
        // Quitting then has both a project membership and a local user row to remove.
        await(platform.joinProject(AppConfig.PROJECT_ID));
        UserInfoBean user = new UserInfoBean();
        user.setAccountId("quitter");
        DatabaseManager.getInstance().getDaoSession().getUserInfoBeanDao().insert(user);

        // Each callback stores a different kind of value: "quit", the failed response or the error
        // text. The single assertion below therefore shows which path was taken.
        AtomicReference<Object> outcome = new AtomicReference<>();
        LoginOutPresenter presenter = new LoginOutPresenter();
        presenter.attachView(new LoginOutContract.View() {
            public void onQuitProjectSuccess() {
                outcome.set("quit");
            }

            public void onQuitProjectFail(HttpMessageResponse response) {
                outcome.set(response);
            }

            public void onQuitProjectError(String errorMsg) {
                outcome.set(errorMsg);
            }
        });
        // The request completes asynchronously, and waitFor polls until one of the callbacks has
        // filled outcome.
        presenter.requestQuitProject(AppConfig.QUIT_PROJECT_TYPE);
        waitFor(() -> outcome.get() != null);
        assertEquals("quit", outcome.get());
        // A fresh join must succeed once the user has quit.
        assertTrue(await(platform.joinProject(AppConfig.PROJECT_ID)).getSuccess());

        // Local clean-up is a separate call from the server quit. After it, the user-info table
        // holds no rows.
        presenter.clearProjectData();
        assertEquals(0, DatabaseManager.getInstance().getDaoSession().getUserInfoBeanDao().count());
    }

    @Test
    public void logoutReturnsToSignInWithTheSessionUserAndDeviceGone() {
        AuthenticationProvider platform = BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider();
        // The Parse session, the consents saved under LocalInformedConsents, the user info, a
        // saved Bluetooth device and a current device give logout something to clear in every
        // store that is checked below.
        signInWithParse();
        SpUtils.putString("LocalInformedConsents", new Gson().toJson(
                await(platform.getInformedConsents(AppConfig.PROJECT_ID)).getData()));
        UserInfoBean user = new UserInfoBean();
        user.setAccountId("leaver");
        UserInfoManager.getInstance().setUserInfo(user);
        BltDeviceManager.getInstance().saveDevice(BltDevice.createDevice(StandInWatch.device()));
        DevicesManager.getInstance().setDevice(StandInWatch.device());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout also goes through a confirm dialog, which is tagged LoginOut.
        click(settings.findViewById(R.id.tv_logout));
        click(((DialogFragment) settings.getFragmentManager().findFragmentByTag("LoginOut")).getView()
                .findViewById(R.id.ww_dialog_confirm));
        // Settings starts the sign-in screen and finishes itself.
        assertEquals(LoginRegistActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The Parse user is cleared asynchronously, so it is polled for before the remaining state
        // checks.
        waitFor(() -> ParseUser.getCurrentUser() == null);
        assertNull(ParseUser.getCurrentUser());
        assertFalse(platform.isSignedIn());
        assertNull(UserInfoManager.getInstance().getUserInfo());
        assertTrue(BltDeviceManager.getInstance().getDevices().isEmpty());
        assertNull(DevicesManager.getInstance().getDevice());

        // A cold start with the brand set to HUAWEI and both storage permissions granted exercises
        // SplashActivity's routing. With the session gone, it must send the user to the sign-in
        // screen.
        ShadowBuild.setBrand("HUAWEI");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity restart = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(restart).peekNextStartedActivity() != null);
        assertEquals(LoginRegistActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, for example
     * R.drawable.notice_on, so a switch state is compared by resource rather than by pixels.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
