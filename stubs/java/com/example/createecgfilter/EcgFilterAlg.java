// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter;

import com.example.createaar.alg.Filters;
import com.example.createecgfilter.bean.AccSignal;
import com.example.createecgfilter.bean.EcgFilterResBuffer;
import com.example.createecgfilter.bean.EcgRawData;
import com.example.createecgfilter.bean.EcgSaveDataBean;
import com.example.createecgfilter.bean.OutPutRstBean;
import com.google.gson.Gson;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters the watch's ECG (500 Hz, mV) packet by packet with a 0.5-40 Hz band-pass and grades the
 * last two seconds: amplitude (flat, weak), noise (median sample-to-sample change against the
 * amplitude) and wrist motion (accelerometer magnitude against 1 g).
 */
public class EcgFilterAlg {
    private static final EcgFilterAlg INSTANCE = new EcgFilterAlg();
    private static final double FS = 500;
    private static final int WINDOW = 1000;

    private final Gson gson = new Gson();
    private Filters.Section highPass;
    private Filters.Section lowPass;
    private double polarity = 1;
    private double offset = Double.NaN;
    private final ArrayDeque<Double> window = new ArrayDeque<>();
    private List<Double> unsaved = new ArrayList<>();

    public static EcgFilterAlg getInstance() {
        return INSTANCE;
    }

    public String getAlgVersion() {
        return "ecg-filter stand-in 1.0";
    }

    /** handType 1 = watch on the left wrist, 0 = right (lead I reversed); returns 0 on failure. */
    public synchronized int ecgFilterInit(int handType) {
        if (handType != 0 && handType != 1) {
            return 0;
        }
        polarity = handType == 1 ? 1 : -1;
        highPass = new Filters.Section(Filters.highPass(0.5, FS));
        lowPass = new Filters.Section(Filters.lowPass(40, FS));
        offset = Double.NaN;
        window.clear();
        unsaved = new ArrayList<>();
        return 1;
    }

    public synchronized String getEcgFilterAlgRst(String json, int index) {
        EcgRawData raw = gson.fromJson(json, EcgRawData.class);
        if (raw == null || raw.getEcgData() == null || raw.getEcgData().isEmpty() || highPass == null) {
            return gson.toJson(new OutPutRstBean(5, null));
        }
        for (Double v : raw.getEcgData()) {
            if (v == null || Double.isNaN(v) || Math.abs(v) > 10) {
                return gson.toJson(new OutPutRstBean(1, null));
            }
        }
        List<Double> filtered = new ArrayList<>(raw.getEcgData().size());
        for (Double v : raw.getEcgData()) {
            if (Double.isNaN(offset)) {
                offset = v;
            }
            double y = lowPass.step(highPass.step(polarity * (v - offset)));
            filtered.add(y);
            window.addLast(y);
            if (window.size() > WINDOW) {
                window.removeFirst();
            }
        }
        unsaved.addAll(filtered);
        return gson.toJson(new OutPutRstBean(0, new EcgFilterResBuffer(filtered, grade(raw.getAccData()))));
    }

    private int grade(List<AccSignal> acc) {
        double motion = Filters.motion(acc);
        double[] w = window.stream().mapToDouble(Double::doubleValue).toArray();
        double min = Arrays.stream(w).min().orElse(0);
        double max = Arrays.stream(w).max().orElse(0);
        double range = max - min;
        double[] steps = new double[Math.max(0, w.length - 1)];
        for (int i = 1; i < w.length; i++) {
            steps[i - 1] = Math.abs(w[i] - w[i - 1]);
        }
        Arrays.sort(steps);
        double noise = steps.length == 0 ? 0 : steps[steps.length / 2] / Math.max(range, 1e-9);
        if (range < 0.05) {
            return 5;
        }
        if (motion > 0.2) {
            return 4;
        }
        if (range < 0.15) {
            return 6;
        }
        if (noise > 0.08) {
            return 3;
        }
        if (noise < 0.03 && motion < 0.1) {
            return 0;
        }
        return noise < 0.05 ? 1 : 2;
    }

    /** The filtered samples not handed out before (each sample once). */
    public synchronized String getEcgSaveFilterAlgRst() {
        List<Double> out = unsaved;
        unsaved = new ArrayList<>();
        return gson.toJson(new EcgSaveDataBean(out));
    }
}
