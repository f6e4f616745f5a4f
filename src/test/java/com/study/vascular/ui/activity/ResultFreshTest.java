package com.study.vascular.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.model.response.authentication.UserSessionResp;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.study.common.login.LoginListener;
import com.study.vascular.R;
import com.study.vascular.helper.ParseLoginManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DayDetectDao;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.devices.DatabaseManager;
import com.study.vascular.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** A fresh measurement's result screen: shown, stored locally and on Parse with its day summary. */
@RunWith(RobolectricTestRunner.class)
public class ResultFreshTest {

    @Test
    public void freshResultIsShownSavedAndUploadedWithTheDaySummary() throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        AtomicReference<Object> session = new AtomicReference<>();
        BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider()
                .signIn(AppConfig.PROJECT_ID, "user-" + UUID.randomUUID()).subscribe(session::set, session::set);
        UserSessionInfo info = waitFor(() -> session.get() == null ? null : ((UserSessionResp) session.get()).getData());
        AtomicReference<String> login = new AtomicReference<>();
        ParseLoginManager.getInstance().addListener(new LoginListener() {
            public void onSuccess() { login.set("ok"); }
            public void onFailure(Throwable e) { login.set(String.valueOf(e)); }
            public void onCancel() { login.set("cancelled"); }
        });
        ParseLoginManager.getInstance().setSessionInfo(info);
        ParseLoginManager.getInstance().login();
        assertEquals("ok", waitFor(login::get));
        String accountId = info.getHealthCode();
        UserInfoManager.getInstance().setUserInfo(new UserInfoBean(accountId, 1L, "study", 0, 1, 45,
                "1980-01-01", 175, 70, "Ann", "", "", 1, "", ""));
        long time = System.currentTimeMillis() / 1000 * 1000;
        DetectResult result = new DetectResult(time, accountId, 8.25f, 1, 1, 72, "1_45_175_70", "", DetectResult.NOT_UPLOADED);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectResultActivity.class)
                .putExtra("result", result).putExtra("from", 2);
        DetectResultActivity screen = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("72 bpm", ((TextView) screen.findViewById(R.id.pulse_value)).getText().toString());
        assertNotNull(DetectResultStore.getInstance().queryByTime(time));
        assertNotNull(DayDetectStore.getInstance().queryLast(accountId));

        ParseObject uploaded = waitFor(() -> ParseQuery.getQuery("DETECT_RESULT")
                .whereEqualTo(DetectResultDao.Properties.AccountId.name, accountId).find().stream().findFirst().orElse(null));
        assertEquals(72, uploaded.getInt(DetectResultDao.Properties.Pulse.name));
        ParseObject day = waitFor(() -> ParseQuery.getQuery("DAY_DETECT")
                .whereEqualTo(DayDetectDao.Properties.AccountId.name, accountId).find().stream().findFirst().orElse(null));
        assertEquals(8.25, day.getDouble(DayDetectDao.Properties.Max.name), 0.01);
    }

    /** Waits (bounded) until the call gives a value, running the main looper meanwhile. */
    private static <T> T waitFor(Callable<T> call) throws Exception {
        for (int i = 0; i < 200; i++) {
            T value = call.call();
            if (value != null) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
