// Stand-in for Huawei WearEngine (com.huawei.wearengine), not served by any registry: see README "Stand-ins".
// Not a class of the real SDK: the one watch behind the stand-in's clients and its recording player.
package com.huawei.wearengine;

import android.os.SystemClock;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.sensor.DataResult;
import com.huawei.wearengine.sensor.Sensor;
import com.huawei.wearengine.sensor.SensorReadCallback;
import com.study.vascular.AppSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Simulates one watch from app settings: watch.state decides whether it is connected and worn, and
 * a daemon thread replays the file named by watch.recording to the read callback. At most one
 * playback runs at a time, because starting one stops the previous one.
 */
public final class StandInWatch {
    private static final Sensor ECG = new Sensor("ECG", 0);
    private static final Sensor PPG = new Sensor("PPG", 1);
    private static final Sensor ACC = new Sensor("ACC", 2);
    private static final List<Sensor> SENSORS = Collections.unmodifiableList(Arrays.asList(PPG, ECG, ACC));

    private static Playback playback;

    private StandInWatch() {
    }

    /** watch.state: worn (default), notworn or disconnected. */
    private static String state() {
        return AppSettings.get("watch.state", "worn").trim();
    }

    public static boolean isWorn() {
        return "worn".equals(state());
    }

    public static Device device() {
        Device device = new Device();
        device.setUuid("STANDIN-WATCH-0001");
        device.setName("HUAWEI WATCH GT 2 Pro-0001");
        device.setModel("VID-B19");
        device.setProductType(36); // HUAWEI WATCH GT 2 Pro
        device.setSoftwareVersion("11.0.0.100");
        device.setConnectState("disconnected".equals(state()) ? 3 : 2);
        return device;
    }

    public static List<Sensor> sensors() {
        return SENSORS;
    }

    public static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    public static synchronized void startPlayback(List<Sensor> sensors, SensorReadCallback callback) {
        stopPlayback();
        playback = new Playback(sensors, callback);
        playback.start();
    }

    public static synchronized void stopPlayback() {
        if (playback != null) {
            playback.stopped = true;
            playback.interrupt();
            playback = null;
        }
    }

    /** Lines "ECG v v ...", "PPG v ...", "ACC x y z ..."; a sensor's lines join in order. */
    private static int[][] readRecording(String path) throws IOException {
        int[][] data = new int[3][];
        StringBuilder[] text = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int space = line.indexOf(' ');
                if (line.isEmpty() || line.startsWith("#") || space < 0) {
                    continue;
                }
                int index = Arrays.asList("ECG", "PPG", "ACC").indexOf(line.substring(0, space));
                if (index < 0) {
                    throw new IOException("unknown sensor in recording: " + line.substring(0, space));
                }
                text[index].append(line.substring(space)).append(' ');
            }
        }
        for (int i = 0; i < 3; i++) {
            String all = text[i].toString().trim();
            data[i] = all.isEmpty() ? new int[0]
                    : Arrays.stream(all.split("\\s+")).mapToInt(Integer::parseInt).toArray();
        }
        return data;
    }

    private static final class Playback extends Thread {
        private final List<Sensor> sensors;
        private final SensorReadCallback callback;
        private volatile boolean stopped;

        Playback(List<Sensor> sensors, SensorReadCallback callback) {
            super("watch-playback");
            setDaemon(true);
            this.sensors = sensors;
            this.callback = callback;
        }

        @Override
        public void run() {
            int[][] data;
            try {
                data = readRecording(AppSettings.get("watch.recording", ""));
            } catch (IOException | RuntimeException e) {
                // If the recording cannot be read or parsed, one result with internal error code
                // 12 and an empty ECG batch is sent, and playback ends.
                callback.onReadResult(12, new DataResult(ECG, System.currentTimeMillis(), 0, new float[0],
                        Collections.emptyList()));
                return;
            }
            long start = System.currentTimeMillis();
            long uptime = SystemClock.uptimeMillis();
            for (int k = 0; !stopped; k++) {
                // A batch covers 100 ms and is sent once that time has passed on the phone's clock
                // (Robolectric's clock in tests, so the app's timers and the samples keep in step).
                try {
                    while (SystemClock.uptimeMillis() < uptime + 100L * (k + 1)) {
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // A disconnect ends playback for good. Taking the watch off only skips batches
                // while k keeps counting, so the samples stay lined up with the time.
                if (stopped || !device().isConnected()) {
                    return;
                }
                if (!isWorn()) {
                    continue; // off the wrist: the sensors send nothing
                }
                long time = start + 100L * k;
                for (Sensor sensor : sensors) {
                    int type = sensor.getType();
                    int perBatch = type == 0 ? 50 : type == 1 ? 10 : 30;
                    float[] values = slice(data[type], perBatch, k);
                    if (values == null) {
                        continue;
                    }
                    DataResult result = type == 2
                            ? new DataResult(sensor, time, 0, values, null)
                            : new DataResult(sensor, time, 0, null, Collections.singletonList(
                            new DataResult(sensor, time, type == 0 ? 1 : 3, values, null)));
                    callback.onReadResult(0, result);
                }
            }
        }

        /** Batch k of a sensor; the recording starts over when it ends. */
        private static float[] slice(int[] samples, int count, int k) {
            if (samples.length < count) {
                return null;
            }
            float[] values = new float[count];
            int batches = samples.length / count;
            // Batches wrap around: with 120 samples at 50 per batch, batches is 2, so k=3 starts
            // at offset 50, and the last 20 samples are never sent.
            int offset = (k % batches) * count;
            for (int i = 0; i < count; i++) {
                values[i] = samples[offset + i];
            }
            return values;
        }
    }
}
