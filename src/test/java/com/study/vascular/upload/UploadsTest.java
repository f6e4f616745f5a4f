/*
 * Sends measurements, failed measurements and health data through HiResearchUploader and
 * SensorSyncManager to the platform that stubs/servers.sh starts, then lists the records back by
 * type through TestSupport.studyData. Uploads happen in the background, so each test polls with
 * waitFor before asserting. The "hiresearch.baseUrl" property points the uploader at an
 * unreachable port, and "health.data" names the file health data is read from. Both are set only
 * for single tests and cleared in tearDown, so later tests use the defaults. One test also checks
 * that a session listener asking again from inside its own callback is answered a second time.
 */
package com.study.vascular.upload;

import static com.study.vascular.TestSupport.idle;
import static com.study.vascular.TestSupport.signIn;
import static com.study.vascular.TestSupport.studyData;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.study.vascular.core.detect.RawData;
import com.study.vascular.helper.UserSessionManager;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.sensor.SensorSyncManager;
import com.study.vascular.persistence.bean.DetectOriginal;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DetectOriginalStore;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** Study data sent to the research-platform stand-in (stubs/servers.sh) and listed back by ApiClient. */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    /**
     * Used to plant an expired session, and then to read the session that the sync leaves behind.
     */
    private final AuthenticationProvider auth = BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider();

    @After
    public void tearDown() {
        // Runs even when a test fails; otherwise later tests would keep uploading to the dead
        // address.
        System.clearProperty("hiresearch.baseUrl");
        System.clearProperty("health.data");
    }

    @Test
    public void aMeasurementsSummaryAndFilesReachThePlatform() throws Exception {
        signIn();
        // One measurement produces four record types: ECG, acceleration and PPG originals plus the
        // detect_other summary.
        HiResearchUploader.getInstance().postDetectOriginal(measurement());
        waitFor(() -> list("ecg_original_data").length() == 1);
        // The pulse of 70 set in measurement() comes back nested under heartrate, value, value.
        assertEquals(70, list("detect_other").getJSONObject(0).getJSONObject("heartrate").getJSONObject("value").getInt("value"));
        assertTrue(list("acc_original_data").getJSONObject(0).getString("acceleration").contains("\"value\":1.0"));
        assertTrue(list("ppg_original_data").getJSONObject(0).getString("ppg").contains("{\"greenLight\":[120]"));
        assertTrue(list("ecg_original_data").getJSONObject(0).getString("ecg").contains("values"));
    }

    @Test
    public void whatFailedWhileThePlatformWasDownGoesUpWithTheNextRetry() throws Exception {
        signIn();
        // A fresh study id keeps this test's records apart from the first test's, which the exact
        // count of one detect_other record depends on.
        UserInfoManager.getInstance().setUserStudyId("study-" + UUID.randomUUID());
        // Registers free blocks for the app's files directory, so storage checks there see space
        // while the measurement waits to be sent.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        // Nothing listens on port 9 of the loopback address, so this upload fails and the
        // measurement stays marked as not uploaded.
        System.setProperty("hiresearch.baseUrl", "http://127.0.0.1:9");
        HiResearchUploader.getInstance().postDetectOriginal(measurement());
        waitFor(() -> DetectOriginalStore.getInstance().queryNotUploaded().size() == 1);
        System.clearProperty("hiresearch.baseUrl");
        // With the address reset to the default, the retry sends what is still pending.
        HiResearchUploader.getInstance().uploadPending();
        // Both halves are needed: the ECG record has arrived, and the stored measurement is no
        // longer pending.
        waitFor(() -> list("ecg_original_data").length() == 1 && DetectOriginalStore.getInstance().queryNotUploaded().isEmpty());
        // Exactly one summary means the retry sent the failed measurement once and did not repeat
        // it.
        assertEquals(1, list("detect_other").length());
    }

    @Test
    public void aFailedMeasurementGoesUpAsOneErrorRecordWithItsFiles() throws Exception {
        signIn();
        UserInfoBean user = new UserInfoBean();
        user.setAge(45);
        // The error record is expected to carry this current user's age of 45.
        UserInfoManager.getInstance().setUserInfo(user);
        DetectOriginal failed = measurement();
        // The code is set as the text "5" and read back from the record as the integer 5.
        failed.setErrorCode("5");
        HiResearchUploader.getInstance().postFailedDetectOriginal(failed);
        // A failed measurement becomes a single detect_error record that holds its ECG and PPG,
        // not the four separate types a successful one produces.
        waitFor(() -> list("detect_error").length() == 1);
        JSONObject error = list("detect_error").getJSONObject(0);
        assertEquals(5, error.getInt("errorCode"));
        assertEquals(45, error.getInt("age"));
        assertTrue(error.getString("ecg").contains("values") && error.getString("ppg").contains("{\"greenLight\":[120]"));
    }

    @Test
    public void healthDataIsSyncedOnceInTwelveHoursWithARefreshedSession() throws Exception {
        UserSessionInfo session = signIn();
        // A copy of the real session whose expireAt is 1 and therefore long past, so the sync has
        // to refresh it; the token comparison further down confirms a new session was used.
        auth.setUserSessionInfo(GsonUtils.getGson().fromJson("{\"healthCode\":\"" + session.getHealthCode()
                + "\",\"sessionToken\":\"" + session.getSessionToken() + "\",\"expireAt\":1}", UserSessionInfo.class));
        File file = File.createTempFile("health", ".txt");
        // Each line is type, time, value; the two heart_rate rows have times 1000 and 2000.
        Files.write(file.toPath(), "heart_rate,1000,72\nheart_rate,2000,75\nstep,1500,1200\n".getBytes());
        System.setProperty("health.data", file.getPath());

        SensorSyncManager.getInstance().start();
        // Polls until 2000, the later of the two heart_rate times, is stored as that type's last
        // synced time.
        waitFor(() -> SpUtils.getLong("heart_rate", 0) == 2000);
        assertNotEquals(session.getSessionToken(), auth.getUserSessionInfo().getSessionToken());
        // Three lines give three HealthData records.
        assertEquals(3, list("HealthData").length());

        // The appended sleep line is not sent by a second start that comes within twelve hours of
        // the first.
        Files.write(file.toPath(), "sleep,3000,7\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        SensorSyncManager.getInstance().start();
        // The real sleep and the idle give any sync that did start time to finish, so a last sleep
        // time of 0 shows none ran.
        Thread.sleep(1000);
        idle();
        assertEquals(0, SpUtils.getLong("sleep", 0));

        // Moving the last sync time 13 hours back opens the twelve-hour window again.
        SpUtils.putLong("sensor_sync_time", System.currentTimeMillis() - 13 * 3600 * 1000L);
        SensorSyncManager.getInstance().start();
        waitFor(() -> SpUtils.getLong("sleep", 0) == 3000);
        // Only the new line is sent: 3 + 1 = 4 records, not 3 + 4, so rows already synced are
        // skipped.
        assertEquals(4, list("HealthData").length());
        // The syncs' collecting threads (priority 2) end once their tasks are done.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getPriority() == 2) {
                // Each such thread gets up to 5 s to finish before the test asserts that it has
                // stopped.
                thread.join(5_000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void aSessionListenerThatAsksAgainFromItsCallbackIsAnsweredAgain() {
        signIn();
        // A one-element array, because the anonymous listener cannot assign to a plain local.
        int[] answers = new int[1];
        UserSessionManager.getInstance().getUserSession(new UserSessionManager.SessionListener() {
            @Override
            public void onSuccess(UserSessionInfo userSession) {
                // Only the first answer asks again, so the count stops at 2 and the chain does not
                // repeat forever.
                if (++answers[0] == 1) {
                    UserSessionManager.getInstance().getUserSession(this);
                }
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> answers[0] == 2);
    }

    /**
     * Builds a measurement whose acceleration, PPG and ECG samples sit in one RawData, serialized
     * as a one-item JSON list into the acc data field. It has pulse 70, velocity 8.5, type 2, and
     * the same start time for all three streams.
     */
    private static DetectOriginal measurement() {
        RawData raw = new RawData();
        raw.accData = Arrays.asList(4096, 0, -2048);
        raw.ppgData = Arrays.asList(120, 130);
        raw.ecgData = Arrays.asList(5, 7);
        DetectResult result = new DetectResult();
        result.setPulse(70);
        result.setVelocity(8.5f);
        result.setType(2);
        result.setUserInfo("1_30_175_70");
        DetectOriginal original = new DetectOriginal();
        original.setAccountId("account-1");
        // A random group id keeps each measurement separate from earlier ones.
        original.setGroupId(UUID.randomUUID().toString());
        original.setAccData(GsonUtils.getGson().toJson(Arrays.asList(raw)));
        original.setDetectResult(GsonUtils.getGson().toJson(result));
        long now = System.currentTimeMillis();
        original.setAccStartTime(now);
        original.setPpgStartTime(now);
        original.setEcgStartTime(now);
        return original;
    }

    /** The records of this type listed back through ApiClient. */
    private static JSONArray list(String type) throws JSONException {
        // The type is sent as the only query parameter, and the records sit in the reply's "data"
        // array.
        return new JSONObject(studyData(Collections.singletonMap("type", type))).getJSONArray("data");
    }
}
