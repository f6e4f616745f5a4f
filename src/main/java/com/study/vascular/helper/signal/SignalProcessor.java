package com.study.vascular.helper.signal;

import java.util.List;

/**
 * Beat rate of a drawn trace. The traces are drawn in windows of 4.8 s (2400 ECG samples at
 * 500 Hz, 480 PPG samples at 100 Hz), so a window length gives the sampling rate. A beat is a
 * local maximum above 60 % of the way from the trace's minimum to its maximum, at least 0.3 s
 * after the previous one.
 */
public class SignalProcessor {
    private static final double WINDOW_SECONDS = 4.8;

    /**
     * @return beats per minute, 0 when the trace is too short or flat
     */
    public double calculate(List<Double> data, int windowLength) {
        if (data == null || data.size() < 3) {
            return 0;
        }
        double rate = windowLength / WINDOW_SECONDS;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Double value : data) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        if (max <= min) {
            return 0;
        }
        double threshold = min + 0.6 * (max - min);
        int refractory = (int) (0.3 * rate);
        int beats = 0;
        int last = -refractory;
        for (int i = 1; i < data.size() - 1; i++) {
            double v = data.get(i);
            if (v > threshold && v >= data.get(i - 1) && v > data.get(i + 1) && i - last >= refractory) {
                beats++;
                last = i;
            }
        }
        return beats * 60.0 * rate / data.size();
    }
}
