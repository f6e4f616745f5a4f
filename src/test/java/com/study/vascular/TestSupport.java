package com.study.vascular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.wearengine.StandInWatch;
import com.study.common.http.ErrorMsg;
import com.study.common.http.HttpCallback;
import com.study.common.login.LoginListener;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.helper.SessionStore;
import com.study.vascular.upload.ApiClient;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.ClickFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** Shared steps of the tests: the main looper, taps, the servers, the watch. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view a second after the last tap (ButterKnife takes it then; ClickFilter's clock is reset by each test). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ClickFilter.getInstance().isRepeatedClick(View.NO_ID);
        assertTrue(view.performClick());
        idle();
    }

    /** Bounded wait (30 s of the phone's clock), running the main looper meanwhile; fails when it times out. */
    public static void waitFor(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 300 && !done.call(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue("timed out", done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The reply of a research-platform SDK call, delivered on the main looper; an error fails. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Observable<T> call) {
        AtomicReference<Object> value = new AtomicReference<>();
        call.subscribe(value::set, value::set);
        waitFor(() -> value.get() != null);
        if (value.get() instanceof Throwable) {
            throw new AssertionError((Throwable) value.get());
        }
        return (T) value.get();
    }

    /** A new participant signed in to the research platform through its SDK, as the sign-in screen leaves it. */
    public static UserSessionInfo signIn() {
        return await(BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider()
                .signIn(AppConfig.PROJECT_ID, "user-" + UUID.randomUUID())).getData();
    }

    /** signIn(), then Parse as the app logs in (SessionStore); waits for this login, not a Parse user an earlier test left. */
    public static UserSessionInfo signInWithParse() {
        UserSessionInfo session = signIn();
        AtomicReference<Object> parse = new AtomicReference<>();
        LoginListener listener = new LoginListener() {
            public void onSuccess() { parse.set("ok"); }
            public void onFailure(Throwable e) { parse.set(e); }
            public void onCancel() { parse.set("cancelled"); }
        };
        SessionStore.getInstance().clear();
        SessionStore.getInstance().addListener(listener);
        SessionStore.getInstance().saveSession(session).commit();
        waitFor(() -> parse.get() != null);
        SessionStore.getInstance().removeListener(listener);
        assertEquals("ok", parse.get());
        return session;
    }

    /** The signed-in user's records listed back by the platform through ApiClient, as the reply's text. */
    public static String studyData(Map<String, Object> params) {
        AtomicReference<Object> reply = new AtomicReference<>();
        ApiClient.getInstance().request(AppConfig.BASE_URL + "/bridgeservice/v1/study/data",
                BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider().getUserSessionInfo().getSessionToken(),
                params, new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        reply.set(data);
                    }

                    @Override
                    public void onFailure(ErrorMsg errorMsg) {
                        reply.set(errorMsg);
                    }
                });
        waitFor(() -> reply.get() != null);
        assertTrue(String.valueOf(reply.get()), reply.get() instanceof String);
        return (String) reply.get();
    }

    /** The watch tests' step: a second of the phone's clock. */
    public static void idleASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Bluetooth on, Huawei Health installed, room to store; the watch worn, not worn or disconnected. */
    public static void phoneReady(String watchState) {
        System.setProperty("watch.state", watchState);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PackageInfo health = new PackageInfo();
        health.packageName = "com.huawei.health";
        health.applicationInfo = new ApplicationInfo();
        health.applicationInfo.packageName = health.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(health);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
    }

    /** The stand-in watch as the bonded list reports it. */
    public static BltDevice bondedWatch() {
        return BltDevice.createDevice(StandInWatch.device());
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
