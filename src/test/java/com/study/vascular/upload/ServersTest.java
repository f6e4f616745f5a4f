package com.study.vascular.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.study.common.http.ErrorMsg;
import com.study.common.http.HttpCallback;
import com.study.common.login.LoginListener;
import com.study.vascular.helper.ParseLoginManager;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.EcgFilterDataReleaseHR;
import com.study.vascular.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** The app against the real servers that stubs/servers.sh starts (Parse, research platform). */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    @Test
    public void parseLoginWithThePlatformSessionThenSaveAndReadARecord() throws Exception {
        UserSessionInfo session = signIn();
        AtomicReference<Object> outcome = new AtomicReference<>();
        ParseLoginManager manager = ParseLoginManager.getInstance();
        manager.addListener(new LoginListener() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(Throwable e) {
                outcome.set(e);
            }

            @Override
            public void onCancel() {
                outcome.set("cancelled");
            }
        });
        manager.setSessionInfo(session);
        manager.login();
        assertEquals("ok", await(outcome));
        assertNotNull(ParseUser.getCurrentUser());

        ParseObject result = new ParseObject("ServersTestRecord");
        result.put("AccountId", session.getHealthCode());
        result.put("Velocity", 8.25);
        result.save();
        ParseObject back = ParseQuery.getQuery("ServersTestRecord").whereEqualTo("AccountId", session.getHealthCode()).getFirst();
        assertEquals(8.25, back.getDouble("Velocity"), 0);
        assertTrue(back.getACL().getWriteAccess(ParseUser.getCurrentUser()));
    }

    @Test
    public void apiClientListsBackTheEcgUploadedThroughTheSdk() throws Exception {
        UserSessionInfo session = signIn();
        long time = 1765850000000L; // 2025-12-16 09:53 GMT+08:00
        EcgBean bean = new EcgBean(null, "acc1", time, false, "g1", null);
        bean.setEcgDataL(Arrays.asList(0.5, 1.25, -0.75));
        EcgFilterDataReleaseHR record = EcgFilterDataReleaseHR.createEcgFilterDataHR(bean);
        HttpMessageResponse uploaded = await(BridgeManager2.getInstance(AppConfig.APP_ID).getBridgeDataProvider()
                .uploadWithAttachment(Arrays.asList(record)));
        assertTrue(uploaded.toString(), uploaded.getSuccess());

        Map<String, Object> params = new HashMap<>();
        params.put("type", "ECG");
        params.put("date", "2025-12-16");
        params.put("pageSize", 5);
        AtomicReference<Object> reply = new AtomicReference<>();
        ApiClient.getInstance().request(AppConfig.BASE_URL + "/bridgeservice/v1/study/data", session.getSessionToken(), params,
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        reply.set(data);
                    }

                    @Override
                    public void onFailure(ErrorMsg errorMsg) {
                        reply.set(new AssertionError(errorMsg.toString()));
                    }
                });
        JSONObject page = new JSONObject((String) await(reply));
        assertEquals("", page.getString("cursor"));
        JSONArray data = page.getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals(time, data.getJSONObject(0).getLong("recordtime"));
        JSONArray values = new JSONObject(data.getJSONObject(0).getString("ecg")).getJSONArray("values");
        assertEquals(-0.75, values.getJSONObject(2).getDouble("value"), 0);
    }

    /** A new participant signed in to the research platform through its SDK. */
    private static UserSessionInfo signIn() {
        return await(BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider()
                .signIn(AppConfig.PROJECT_ID, "user-" + UUID.randomUUID())).getData();
    }

    private static <T> T await(Observable<T> call) {
        AtomicReference<Object> value = new AtomicReference<>();
        call.subscribe(value::set, value::set);
        return (T) await(value);
    }

    /** Waits (bounded) for a server reply delivered on the main looper. */
    private static Object await(AtomicReference<Object> value) {
        for (int i = 0; i < 300 && value.get() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (value.get() instanceof Throwable) {
            throw new AssertionError((Throwable) value.get());
        }
        assertNotNull("no reply from the server", value.get());
        return value.get();
    }
}
