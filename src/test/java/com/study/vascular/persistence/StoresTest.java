/*
 * Exercises each store against a SQLite file under Robolectric. Records are saved and the database
 * is reopened, so every read comes back from disk; then queries by range, time, key, account, age
 * and upload state are checked. Before each test, setup registers free space for the files
 * directory, opens the database and sets the current study id and user. Async queries are turned
 * into plain return values by await, which idles the main looper until the callback fires.
 */
package com.study.vascular.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.persistence.dao.PwvStore;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.persistence.devices.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The stores on real SQLite: what the jobs save and read back, after reopening the database. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private static final String USER_INFO = "1_45_175_70";

    @Before
    public void signIn() {
        // Registers 100,000 total, free and available blocks for the files directory, so any
        // free-space check made before writing sees room.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 100_000, 100_000);
        // Opens the database for this test before the user is set and anything is saved.
        reopen();
        UserInfoManager.getInstance().setUserStudyId("study1");
        UserInfoManager.getInstance().setUserInfo(user("acc1", 0));
    }

    @Test
    public void resultsByRangeAndLastAndASecondSaveReplaces() {
        DetectResultStore store = DetectResultStore.getInstance();
        // The third save has the same time as the second but another upload state; the asserts
        // expect it to replace the second row, leaving two rows with the 2000 row marked uploaded.
        store.save(new DetectResult(1000L, "acc1", 7.5f, 1, 0, 70, USER_INFO, "", DetectResult.NOT_UPLOADED));
        store.save(new DetectResult(2000L, "acc1", 8.5f, 2, 0, 72, USER_INFO, "", DetectResult.NOT_UPLOADED));
        store.save(new DetectResult(2000L, "acc1", 8.5f, 2, 0, 72, USER_INFO, "", DetectResult.UPLOADED));
        // Reopening before the reads means each value below comes from the file, not from objects
        // held by the previous session.
        reopen();
        assertEquals(2, store.queryBetween(0L, 3000L).size());
        assertEquals(DetectResult.UPLOADED, store.queryLast("acc1").getUploadState());
        assertEquals(7.5f, store.queryByTime(1000L).getVelocity(), 0f);
        // After the replace only the 1000 row is still not uploaded, so the pending list has
        // exactly one entry.
        List<DetectResult> pending = await(cb -> store.queryNotUploadedAsync(cb));
        assertEquals(1000L, pending.get(0).getTime());
        assertEquals(1, pending.size());
        // The range 0 to 2000 still yields both rows, so an end time equal to a row's time counts
        // as inside.
        assertEquals(2, this.<List<DetectResult>>await(cb -> store.queryBetweenAsync(0L, 2000L, cb)).size());
    }

    @Test
    public void daySummaryIsMergedByKey() {
        DayDetectStore store = DayDetectStore.getInstance();
        DayDetect day = new DayDetect(null, 5000L, "acc1", 9f, 7f, 8f, USER_INFO, 2, 2, DayDetect.NOT_UPLOADED);
        // The key is built once here and reused by the merged summary, so both saves target the
        // same record.
        day.buildKey();
        store.save(day);
        DayDetect merged = new DayDetect(day.getKey(), 5000L, "acc1", 10f, 7f, 8.5f, USER_INFO, 2, 3,
                DayDetect.NOT_UPLOADED);
        // The merged copy raises max from 9 to 10 and the number from 2 to 3; after reopening
        // those values are read back, and the range and pending queries still find a single
        // summary.
        await(cb -> store.saveAllAsync(Collections.singletonList(merged), cb));
        reopen();
        assertEquals(3, store.queryByKey(day.getKey()).getNumber());
        assertEquals(10f, store.queryLast("acc1").getMax(), 0f);
        assertEquals(1, this.<List<DayDetect>>await(cb -> store.queryBetweenAsync(0L, 6000L, cb)).size());
        assertEquals(1, this.<List<DayDetect>>await(cb -> store.queryNotUploadedAsync(cb)).size());
    }

    @Test
    public void samplesByTimeAndNotUploaded() {
        EcgBean ecg = new EcgBean();
        ecg.setAccountId("acc1");
        ecg.setTime(3000L);
        ecg.buildKey();
        // The list is set after buildKey; the read below expects the same doubles, 0.5 and -0.25,
        // back in the same order.
        ecg.setEcgDataL(Arrays.asList(0.5, -0.25));
        EcgStore.getInstance().saveAll(Collections.singletonList(ecg));
        PpgBean ppg = new PpgBean();
        ppg.setAccountId("acc1");
        ppg.setTime(3000L);
        ppg.buildKey();
        // The PPG sample is marked uploaded, so the not-uploaded query below returns nothing for
        // it, while the unmarked ECG sample is returned.
        ppg.setIsupload(true);
        ppg.setPpgDataL(Arrays.asList(1.0, 2.0));
        PpgStore.getInstance().save(ppg);
        reopen();
        EcgBean readEcg = await(cb -> EcgStore.getInstance().queryByTimeAsync(3000L, cb));
        assertEquals(Arrays.asList(0.5, -0.25), readEcg.getEcgDataL());
        PpgBean readPpg = await(cb -> PpgStore.getInstance().queryByTimeAsync(3000L, cb));
        // The PPG values come back through getPpgData as the text [1.0,2.0].
        assertEquals("[1.0,2.0]", readPpg.getPpgData());
        assertEquals(1, this.<List<EcgBean>>await(cb -> EcgStore.getInstance().queryNotUploadedAsync(10, cb)).size());
        assertEquals(0, this.<List<PpgBean>>await(cb -> PpgStore.getInstance().queryNotUploadedAsync(10, cb)).size());
    }

    @Test
    public void userInfoByAccountAndPwvByAge() {
        UserInfoDbManager users = UserInfoDbManager.getInstance();
        // Saving acc2 a second time with a new name must update its row: the list still holds two
        // users, and the read-back name is the new one.
        users.saveUserInfo(user("acc1", 0));
        users.saveUserInfo(user("acc2", 1));
        UserInfoBean renamed = user("acc2", 1);
        renamed.setUsername("relative");
        users.saveUserInfo(renamed);
        PwvStore.getInstance().saveAll(Arrays.asList(new PWVData(45, 6f, 8f, 10f), new PWVData(90, 9f, 11f, 13f)));
        reopen();
        // acc1, saved with flag 0 and also set as the user in signIn, is the one reported as
        // current.
        assertEquals("acc1", users.getCurrentUserInfo().getAccountId());
        assertEquals(2, users.listAllUserInfo().size());
        // The first entry of this query must be the renamed acc2, so the update reached the row
        // the query reads.
        List<UserInfoBean> relatives = await(users::queryUploadedUserInfoAsync);
        assertEquals("relative", relatives.get(0).getUsername());
        // Age 45 matches the first PWV row exactly, giving the middle value 8. Age 95 has no row
        // of its own and is answered with the 90 row's last value, 13.
        assertEquals(8f, PwvStore.getInstance().queryByAge(45).getStandardLimit(), 0f);
        assertEquals(13f, PwvStore.getInstance().queryByAge(95).getHeightLimit(), 0f);
    }

    /**
     * Builds a user with the given account id, also used as its username, and the given flag;
     * every other field is fixed.
     */
    private static UserInfoBean user(String accountId, int flag) {
        return new UserInfoBean(accountId, 1L, "study1", flag, 1, 45, "1980-01-01", 175, 70, accountId, "", "", 1, "", "");
    }

    /** A new session on the same file: nothing is served from the old session's cache. */
    private static void reopen() {
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Runs an async store call and waits until its callback is reached on the main thread. */
    @SuppressWarnings("unchecked")
    private <T> T await(Consumer<DataCallback<T>> call) {
        // A null result is stored as this marker, so an empty box can only mean the callback has
        // not run yet.
        Object none = new Object();
        AtomicReference<Object> box = new AtomicReference<>();
        call.accept(new DataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                box.set(data == null ? none : data);
            }

            @Override
            public void onError(Throwable throwable) {
                box.set(throwable);
            }
        });
        // Up to 300 rounds of 10 ms of looper time plus 10 ms of real sleep, about 3 s of wall
        // time, giving work on other threads a chance to post back to the main thread.
        for (int i = 0; i < 300 && box.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertNotNull("callback not reached", box.get());
        // An error delivered to onError fails here, with the throwable's text as the message.
        assertFalse(String.valueOf(box.get()), box.get() instanceof Throwable);
        // The marker is turned back into null for the caller.
        return box.get() == none ? null : (T) box.get();
    }
}
