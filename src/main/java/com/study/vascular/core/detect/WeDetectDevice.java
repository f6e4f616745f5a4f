/*
 * Packs WearEngine sensor deliveries into RawData packets for the attached DetectMonitor. The
 * detector calls onSensorItem, which appends the values to the ECG, PPG or ACC Channel under the
 * object lock. Once all three channels hold a full packet's worth, it cuts one packet and hands it
 * to the monitor outside the lock. start() empties the buffers before starting the detector, so
 * samples left from an earlier run never lead a new packet.
 */
package com.study.vascular.core.detect;

import com.study.vascular.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Measurement source for a WearEngine watch. It reads the watch through WearEngineDetector and
 * cuts the sensor deliveries into 100 ms packets: 50 ECG samples (2 ms apart), 10 PPG samples
 * (10 ms apart) and 10 ACC triples (10 ms apart). A packet goes out as soon as all three channels
 * hold enough samples.
 */
public class WeDetectDevice implements DetectDevice, DetectListener {
    private static final int ECG_PER_PACKET = 50;
    private static final int PPG_PER_PACKET = 10;
    /**
     * Counts single values, not triples: 30 values are the 10 x, y, z triples of one packet.
     */
    private static final int ACC_PER_PACKET = 30;

    private final WearEngineDetector detector;
    private volatile DetectMonitor monitor;

    private final Channel ecg = new Channel(2);
    private final Channel ppg = new Channel(10);
    /**
     * Each ACC value is one axis, and a triple spans 10 ms, so one value covers 10/3 ms.
     */
    private final Channel acc = new Channel(10.0 / 3);

    public WeDetectDevice() {
        detector = new WearEngineDetector(App.getAppContext());
        detector.setListener(this);
    }

    @Override
    public void attach(DetectMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public synchronized void start() {
        ecg.clear();
        ppg.clear();
        acc.clear();
        detector.start();
    }

    @Override
    public void stop() {
        detector.stop();
    }

    @Override
    public void onSensorItem(SensorItem item) {
        RawData packet;
        synchronized (this) {
            // Any type other than 0 or 1 goes to the ACC channel.
            Channel channel = item.getType() == 0 ? ecg : item.getType() == 1 ? ppg : acc;
            channel.add(item);
            // At most one packet leaves per delivery; surplus samples wait for the next call.
            if (ecg.size() < ECG_PER_PACKET || ppg.size() < PPG_PER_PACKET || acc.size() < ACC_PER_PACKET) {
                return;
            }
            packet = new RawData();
            packet.ecgTimeStamp = ecg.firstTime();
            packet.ppgTimeStamp = ppg.firstTime();
            packet.accTimeStamp = acc.firstTime();
            packet.ecgData = ecg.take(ECG_PER_PACKET);
            packet.ppgData = ppg.take(PPG_PER_PACKET);
            packet.accData = acc.take(ACC_PER_PACKET);
        }
        // The volatile field is read once, so a concurrent attach cannot swap the monitor between
        // the null check and the call.
        DetectMonitor target = monitor;
        if (target != null) {
            target.onDataResponse(packet);
        }
    }

    @Override
    public void onError(int code) {
        DetectMonitor target = monitor;
        if (target != null) {
            target.onError(code);
        }
    }

    /**
     * Samples of one sensor waiting to be packed, with the time of the first one.
     */
    private static class Channel {
        private final double msPerValue;
        private final List<Integer> values = new ArrayList<>();
        /**
         * Kept as a double so adding 10/3 ms steps does not drift; it is truncated only when read.
         */
        private double firstTime;

        Channel(double msPerValue) {
            this.msPerValue = msPerValue;
        }

        void add(SensorItem item) {
            if (values.isEmpty()) {
                // Only the first delivery into an empty buffer sets the start time. Later
                // timestamps are ignored, and the time is then derived from the sample spacing.
                firstTime = item.getTimestamp();
            }
            for (float value : item.getValues()) {
                values.add(Math.round(value));
            }
        }

        int size() {
            return values.size();
        }

        long firstTime() {
            return (long) firstTime;
        }

        List<Integer> take(int count) {
            List<Integer> head = new ArrayList<>(values.subList(0, count));
            values.subList(0, count).clear();
            // Moves the start time past the removed samples. For example, ECG advances 50 × 2 =
            // 100 ms and ACC advances 30 × 10/3 = 100 ms.
            firstTime += count * msPerValue;
            return head;
        }

        void clear() {
            // firstTime is not reset here; the next add into the empty list sets it again.
            values.clear();
        }
    }
}
