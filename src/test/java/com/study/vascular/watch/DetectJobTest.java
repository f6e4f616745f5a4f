/*
 * Runs measurements through DetectManagerImpl and DetectActivity with a connected watch that plays
 * a recording made by stubs/make_recording.py at a chosen heart rate and pulse delay. The watch's
 * state is switched through the "watch.state" property and the recording is picked through
 * "watch.recording"; both are cleared after each test. The app's worker threads run in real time
 * while Robolectric's main looper only moves when told to, so runUntil advances it in small steps
 * with real sleeps in between and polls a condition. The tests cover result and error codes, the
 * result screen and its stored ECG samples, the not-worn tip and its restart, and that detector
 * threads end after stop and release.
 */
package com.study.vascular.watch;

import static com.study.vascular.TestSupport.bondedWatch;
import static com.study.vascular.TestSupport.idleASecond;
import static com.study.vascular.TestSupport.phoneReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.wearengine.StandInWatch;
import com.huawei.wearengine.device.Device;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.connect.DevicesManager;
import com.study.vascular.core.detect.DetectCallback;
import com.study.vascular.core.detect.DetectManager;
import com.study.vascular.core.detect.DetectManagerImpl;
import com.study.vascular.helper.AlgorithmHelper;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.ui.activity.DetectActivity;
import com.study.vascular.ui.activity.DetectResultActivity;
import com.study.vascular.utils.DataRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** A measurement with the stand-in watch playing a recording, and its failure screen. */
@RunWith(RobolectricTestRunner.class)
// The countdown corrects itself by System.currentTimeMillis: instrumented, that is Robolectric's clock.
@Config(instrumentedPackages = "com.study.vascular.ui.fragment")
public class DetectJobTest {
    /**
     * Used to read the expected tip text from the app's string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Cleared so a disconnected or not-worn state does not carry over into the next test.
        System.clearProperty("watch.state");
        System.clearProperty("watch.recording");
    }

    /** Connects the watch and plays a synthetic recording (rate in bpm, pulse delay in ms). */
    private void wornWatchPlaying(int rate, int delay) throws Exception {
        File file = new File("target/watch-test-recording.txt");
        Process p = new ProcessBuilder("python3", "stubs/make_recording.py", "--rate", "" + rate,
                "--delay", "" + delay, "--out", file.getPath()).inheritIO().start();
        // A nonzero exit means no recording was written, and the test stops here rather than
        // failing later for an unclear reason.
        assertEquals(0, p.waitFor());
        System.setProperty("watch.recording", file.getAbsolutePath());
        // The profile must be set before syncUserInfo hands it to the algorithm. The expected
        // velocity in the result test depends on the height of 172.
        UserInfoBean user = new UserInfoBean();
        user.setAccountId("account-1");
        user.setSex(1);
        user.setAge(45);
        user.setHeight(172);
        user.setBodyweight(70);
        UserInfoManager.getInstance().setUserInfo(user);
        AlgorithmHelper.getInstance().syncUserInfo();
        phoneReady("worn");
        // Animations draw a frame as the clock reaches it instead of moving the clock on.
        ShadowChoreographer.setPaused(true);
        DevicesManager.getInstance().connect(bondedWatch(), (device, code) -> { });
        // Gives the connection a second of phone time to complete before the test goes on.
        idleASecond();
    }

    /** Runs the phone's clock in 10 ms steps at half the real speed, so the app's threads keep up. */
    private static boolean runUntil(long millis, java.util.function.BooleanSupplier done) throws Exception {
        // Each 10 ms of phone time costs 20 ms of real time, so a limit of 2000 ms means up to 200
        // steps and about 4 s of real waiting.
        for (long t = 0; t < millis; t += 10) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked after every step, so the loop returns as soon as it holds;
            // reaching the limit returns false.
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Live threads named "": the measurement's polling thread and the data recorder's. */
    private static long unnamedThreads() {
        // The count is used as a baseline before a measurement starts and compared again after it
        // stops.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().isEmpty()).count();
    }

    /** Whether the live trace draws, while the measurement runs. */
    private static boolean drawsTrace(Activity activity, int trace) {
        Canvas canvas = new Canvas();
        activity.findViewById(trace).draw(canvas);
        // True once the view has drawn at least one path onto the canvas.
        return shadowOf(canvas).hasDrawnPath();
    }

    /** A session on the manager itself: its codes (results and errors) go to the list; each ready notice waits for the gate. */
    private static DetectManager manager(List<Integer> codes, AtomicReference<CountDownLatch> gate,
                                         AtomicReference<CountDownLatch> held) {
        DetectManager manager = DetectManagerImpl.getInstance();
        manager.setCallback(new DetectCallback<DetectResult>() {
            @Override
            public void onResult(int code, DetectResult result) {
                codes.add(code);
            }

            @Override
            public void onDataFull() {
            }

            @Override
            public void onReady() {
                // The gate is read when the notice arrives, and held records which latch the
                // worker is now blocked on, which tells the test which start reached ready.
                CountDownLatch latch = gate.get();
                held.set(latch);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the worker can still see that it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onError(int code) {
                codes.add(code);
            }
        });
        return manager;
    }

    /** The algorithm's diagnosis threads alive now. */
    private static Set<Thread> diagnosisThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("EP".equals(thread.getName()) && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void aSessionThatFailsOrEndsAtOnceLeavesTheManagerReadyAndItsDetectorReleased() throws Exception {
        wornWatchPlaying(72, 110);
        // The diagnosis threads alive before the test, so only the ones it starts are waited on at
        // the end.
        Set<Thread> before = diagnosisThreads();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // A latch already at zero lets every ready notice pass straight through.
        AtomicReference<CountDownLatch> gate = new AtomicReference<>(new CountDownLatch(0));
        AtomicReference<CountDownLatch> held = new AtomicReference<>();
        DetectManager manager = manager(codes, gate, held);

        // The watch drops off just before the read starts: the failed read is reported, and the
        // next start runs instead of being refused as already running.
        manager.startDetect();
        // Posted to the main looper, so the state changes during the first step of runUntil, after
        // startDetect has been called.
        new Handler(Looper.getMainLooper()).post(() -> System.setProperty("watch.state", "disconnected"));
        // Any code counts here: it is the report of the failed read.
        assertTrue(runUntil(2_000, () -> !codes.isEmpty()));
        System.setProperty("watch.state", "worn");
        codes.clear();
        CountDownLatch first = new CountDownLatch(1);
        // A latch of 1 blocks the worker inside onReady, and held turning to first proves that
        // this start actually ran.
        gate.set(first);
        manager.startDetect();
        assertTrue(runUntil(10_000, () -> held.get() == first));
        assertFalse(codes.contains(5002));

        // Stopped and started again while the worker is busy: the stopped session's detector is
        // released, not the new one.
        manager.stopDetect();
        // The new start comes while the worker is still blocked in the stopped session's onReady.
        // Opening first lets that old call finish, and then the new session blocks on second.
        manager.startDetect();
        first.countDown();
        CountDownLatch second = new CountDownLatch(1);
        gate.set(second);
        assertTrue(runUntil(10_000, () -> held.get() == second));

        // Stopped and released while the worker is busy: its detector is still released.
        manager.stopDetect();
        manager.release();
        // Stopped and released while blocked; opening the latch lets the worker end and release
        // its detector.
        second.countDown();
        for (Thread thread : diagnosisThreads()) {
            if (!before.contains(thread)) {
                // Each diagnosis thread started by this test gets up to 5 s to end.
                thread.join(5_000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void aWatchOfAnotherTypeIsReportedAsNoSuchDevice() throws Exception {
        wornWatchPlaying(72, 110);
        Device other = StandInWatch.device();
        other.setProductType(-1);
        // A device of product type −1 is saved as the current watch before the start.
        BltDeviceManager.getInstance().saveDevice(BltDevice.createDevice(other));
        List<Integer> codes = new CopyOnWriteArrayList<>();
        DetectManager manager = manager(codes, new AtomicReference<>(new CountDownLatch(0)), new AtomicReference<>());
        manager.startDetect();
        // The code is read right after startDetect with no waiting, so it is reported on the
        // calling thread before startDetect returns.
        assertEquals(2002, (int) codes.get(0));
        // The manager is a single instance, so it is released to leave no session for later tests.
        manager.release();
    }

    @Test
    public void goodMeasurementEndsInItsResultWithTheSamplesStored() throws Exception {
        wornWatchPlaying(72, 110);
        DetectActivity activity = Robolectric.buildActivity(DetectActivity.class).setup().get();
        TextView countdown = activity.findViewById(R.id.tv_count_down);
        boolean[] counting = new boolean[1];
        boolean[] drawn = new boolean[1];
        Intent[] next = new Intent[1];
        // Allows up to 40 s of phone time. While the countdown shows "T-15s", both traces must be
        // drawing, and the loop ends once the screen starts another activity.
        assertTrue(runUntil(40_000, () -> {
            if (countdown.getText().toString().equals("T-15s")) {
                counting[0] = true;
                drawn[0] |= drawsTrace(activity, R.id.v_ecg) && drawsTrace(activity, R.id.v_ppg);
            }
            // getNextStartedActivity removes the intent it returns, so it is kept here in order to
            // check it after the loop.
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }));
        assertTrue(counting[0]);
        assertTrue(drawn[0]);
        assertEquals(DetectResultActivity.class.getName(), next[0].getComponent().getClassName());
        DetectResult result = null;
        Bundle extras = next[0].getExtras();
        // The result is found by its type, so the test does not depend on the key it is stored
        // under.
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof DetectResult) {
                result = (DetectResult) extras.get(key);
            }
        }
        // The recording plays at 72 bpm, and the measured pulse may differ by up to 3.
        assertEquals(72, result.getPulse(), 3);
        // half the height over the pulse delay: 0.86 m / 0.110 s
        assertEquals(7.8, result.getVelocity(), 1.2);
        EcgBean[] ecg = new EcgBean[1];
        // The stored ECG is looked up by the result's time, and the callback arrives
        // asynchronously.
        EcgStore.getInstance().queryByTimeAsync(result.getTime(), new DataCallback<EcgBean>() {
            @Override
            public void onSuccess(EcgBean data) {
                ecg[0] = data;
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        assertTrue(runUntil(5_000, () -> ecg[0] != null));
        // More than 10,000 samples show that the whole recording was stored, not just a few
        // values.
        assertTrue(ecg[0].getEcgDataL().size() > 10_000);
    }

    @Test
    public void watchNotWornShowsItsTipAndMeasureAgainRestarts() throws Exception {
        wornWatchPlaying(72, 110);
        System.setProperty("watch.state", "notworn");
        // Creating the recorder first puts its own unnamed thread into the baseline count, so only
        // the polling thread is measured.
        DataRecorder.getInstance();
        long threads = unnamedThreads();
        DetectActivity activity = Robolectric.buildActivity(DetectActivity.class).setup().get();
        // A second of phone time lets the first state read find the watch not worn and show the
        // tip.
        idleASecond();
        TextView tip = activity.findViewById(R.id.tv_error_tip);
        assertNotNull(tip);
        assertEquals(app.getString(R.string.error_tip_not_worn), tip.getText().toString());
        // The stopped measurement's polling thread ends.
        assertTrue(runUntil(5_000, () -> unnamedThreads() <= threads));

        System.setProperty("watch.state", "worn");
        // With the watch worn again, measuring again must bring back the detecting layout.
        activity.findViewById(R.id.redetect_view).performClick();
        View detecting = activity.findViewById(R.id.rl_detecting);
        assertTrue(runUntil(10_000, () -> detecting.isShown()));
    }
}
