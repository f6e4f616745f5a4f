// Stand-in for the cardiovascular algorithm library (com.example.createaar), not served by any registry: see README "Stand-ins".
package com.example.createaar.alg;

import com.example.createaar.bean.EcgRawData;
import com.example.createaar.bean.InputDataOneSec;
import com.example.createaar.bean.PersonInfoBean;
import com.example.createaar.bean.PpgFiltRstBean;
import com.example.createaar.bean.PpgRawData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pulse rate and pulse wave velocity from the raw samples fed one second at a time: ECG R-peaks
 * (5-15 Hz band-pass, squared slope, 150 ms integration, threshold), the PPG pulse foot after each
 * R-peak (the lowest point before the steepest upstroke), pulse transit time
 * R-peak to foot, PWV = path length (half the body height) / transit time, smoothed with the
 * history of earlier results, and the stiffness class by the app's limits 8 and 10 m/s.
 */
public class CardiovascularAlg {
    private static final CardiovascularAlg INSTANCE = new CardiovascularAlg();
    private static final int ECG_FS = 500;
    private static final int PPG_FS = 100;
    private static final int SECONDS = 30;
    /** getErrorCode: 0 result ready, else why not. */
    private static final int NO_HEARTBEAT = 1, MOTION = 2, NOT_READY = 3, NO_PULSE = 4, BAD_INPUT = 5;

    private final Gson gson = new Gson();
    private int heightCm = 170;
    private final List<Float> history = new ArrayList<>();
    private final List<Integer> ecg = new ArrayList<>();
    private final List<Integer> ppg = new ArrayList<>();
    private long ecgStart = -1;
    private long ppgStart = -1;
    private int goodSeconds;
    private int errorCode = NOT_READY;
    private Filters.Section[] ppgDisplay;
    private double ppgOffset = Double.NaN;

    public static CardiovascularAlg getInstance() {
        return INSTANCE;
    }

    public String getAlgVersion() {
        return "cardiovascular stand-in 1.0";
    }

    /** Returns 0 when taken, -1 for an unusable person (height outside 50-250 cm). */
    public synchronized int setPersonalInfo(String json) {
        try {
            PersonInfoBean info = gson.fromJson(json, PersonInfoBean.class);
            if (info == null || info.getHeight() < 50 || info.getHeight() > 250) {
                return -1;
            }
            heightCm = info.getHeight();
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Starts a measurement; history = earlier PWV values (m/s) as a JSON list, or "{}". 0 = failure. */
    public synchronized int AlgInitPara(int handType, String historyJson) {
        if (handType != 0 && handType != 1) {
            return 0;
        }
        history.clear();
        String text = historyJson == null ? "" : historyJson.trim();
        if (text.startsWith("[")) {
            try {
                for (Float v : gson.fromJson(text, Float[].class)) {
                    if (v != null && v > 0) {
                        history.add(v);
                    }
                }
            } catch (RuntimeException e) {
                return 0;
            }
        }
        ecg.clear();
        ppg.clear();
        ecgStart = -1;
        ppgStart = -1;
        goodSeconds = 0;
        errorCode = NOT_READY;
        ppgDisplay = null;
        return 1;
    }

    /** Filters one PPG packet for display (0.5-8 Hz, causal). */
    public synchronized String getFiltPpgData(String json) {
        PpgRawData raw = gson.fromJson(json, PpgRawData.class);
        if (ppgDisplay == null) {
            ppgDisplay = new Filters.Section[]{new Filters.Section(Filters.highPass(0.5, PPG_FS)),
                    new Filters.Section(Filters.lowPass(8, PPG_FS))};
            ppgOffset = Double.NaN;
        }
        List<Double> out = new ArrayList<>();
        if (raw != null && raw.getPpgSignalS() != null) {
            for (Integer v : raw.getPpgSignalS()) {
                if (Double.isNaN(ppgOffset)) {
                    ppgOffset = v;
                }
                double y = v - ppgOffset;
                for (Filters.Section s : ppgDisplay) {
                    y = s.step(y);
                }
                out.add(y);
            }
        }
        return gson.toJson(new PpgFiltRstBean(out));
    }

    /**
     * Takes one more second. 0 = the second is good; 1 = abnormal (wrist moving, no heartbeat in
     * the last 2 s, no pulse wave; see getErrorCode); 2 = unusable input.
     */
    public synchronized int getRealTimeStatus(String json, int index) {
        InputDataOneSec second;
        try {
            second = gson.fromJson(json, InputDataOneSec.class);
        } catch (RuntimeException e) {
            second = null;
        }
        if (second == null || second.getRawData() == null || second.getRawData().isEmpty()) {
            errorCode = BAD_INPUT;
            return 2;
        }
        double motion = 0;
        for (EcgRawData packet : second.getRawData()) {
            if (ecgStart < 0) {
                ecgStart = packet.getEcgTimeStamp();
                ppgStart = packet.getPpgTimeStamp();
            }
            if (packet.getEcgData() != null) {
                ecg.addAll(packet.getEcgData());
            }
            if (packet.getPpgData() != null) {
                ppg.addAll(packet.getPpgData());
            }
            motion = Math.max(motion, Filters.motion(packet.getAccData()));
        }
        if (motion > 0.2) {
            errorCode = MOTION;
            return 1;
        }
        if (ecg.size() >= 2 * ECG_FS) {
            List<Integer> peaks = rPeaks(toArray(ecg));
            if (peaks.isEmpty() || peaks.get(peaks.size() - 1) < ecg.size() - 2 * ECG_FS) {
                errorCode = NO_HEARTBEAT;
                return 1;
            }
        }
        if (ppg.size() >= 2 * PPG_FS) {
            double[] f = Filters.zeroPhase(toArray(ppg), Filters.highPass(0.5, PPG_FS), Filters.lowPass(8, PPG_FS));
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = f.length - 2 * PPG_FS; i < f.length; i++) {
                min = Math.min(min, f[i]);
                max = Math.max(max, f[i]);
            }
            if (max - min < 20) {
                errorCode = NO_PULSE;
                return 1;
            }
        } else if (ppg.isEmpty()) {
            errorCode = NO_PULSE;
            return 1;
        }
        goodSeconds++;
        errorCode = goodSeconds >= SECONDS ? 0 : NOT_READY;
        return 0;
    }

    public synchronized int getErrorCode() {
        return errorCode;
    }

    /** The result of the seconds taken so far, as JSON {errorCode, algRstData}; errorCode 1 = no usable PWV. */
    public synchronized String getAlgRst() {
        double[] e = toArray(ecg);
        List<Integer> peaks = rPeaks(e);
        List<Double> intervals = new ArrayList<>();
        for (int i = 1; i < peaks.size(); i++) {
            double rr = (peaks.get(i) - peaks.get(i - 1)) * 1000.0 / ECG_FS;
            if (rr >= 300 && rr <= 2000) {
                intervals.add(rr);
            }
        }
        List<Double> transit = transitTimes(peaks, toArray(ppg));
        Result result = new Result();
        result.algRstData = new Result.Data();
        if (intervals.size() >= 5) {
            result.algRstData.averHeartRate = (int) Math.round(60000 / mean(intervals));
        }
        if (intervals.size() < 5 || transit.size() < 5) {
            result.errorCode = 1;
            return gson.toJson(result);
        }
        double path = 0.5 * heightCm / 100;
        float raw = round2(path / (mean(transit) / 1000));
        double sum = raw;
        for (Float v : history) {
            sum += v;
        }
        float pwv = round2(sum / (history.size() + 1));
        result.algRstData.pwvDataOri = raw;
        result.algRstData.pwvData = pwv;
        result.algRstData.stiffnessType = pwv < 8 ? 1 : pwv < 10 ? 2 : 3;
        return gson.toJson(result);
    }

    /** R-peak sample indexes of an ECG (uV, 500 Hz). */
    private static List<Integer> rPeaks(double[] x) {
        List<Integer> peaks = new ArrayList<>();
        int n = x.length;
        if (n < ECG_FS / 2) {
            return peaks;
        }
        double[] band = Filters.zeroPhase(x, Filters.highPass(5, ECG_FS), Filters.lowPass(15, ECG_FS));
        double[] wide = Filters.zeroPhase(x, Filters.highPass(0.5, ECG_FS), Filters.lowPass(40, ECG_FS));
        double[] energy = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double d = band[i + 1] - band[i - 1];
            energy[i] = d * d;
        }
        double[] smooth = new double[n];
        int half = 37;
        double acc = 0;
        for (int i = 0; i < n + half; i++) {
            if (i < n) {
                acc += energy[i];
            }
            if (i - 2 * half - 1 >= 0) {
                acc -= energy[i - 2 * half - 1];
            }
            if (i - half >= 0) {
                smooth[i - half] = acc / (2 * half + 1);
            }
        }
        double[] sorted = smooth.clone();
        Arrays.sort(sorted);
        double threshold = 0.3 * sorted[(int) (0.99 * (n - 1))];
        if (threshold <= 0) {
            return peaks;
        }
        for (int i = 0; i < n; i++) {
            if (smooth[i] <= threshold) {
                continue;
            }
            int start = i;
            while (i < n && smooth[i] > threshold) {
                i++;
            }
            int r = start;
            for (int j = start; j < i; j++) {
                if (Math.abs(band[j]) > Math.abs(band[r])) {
                    r = j;
                }
            }
            if (Math.abs(band[r]) < 40) {
                continue;
            }
            double sign = Math.signum(band[r]);
            int best = r;
            for (int j = Math.max(0, r - 15); j <= Math.min(n - 1, r + 15); j++) {
                if (sign * wide[j] > sign * wide[best]) {
                    best = j;
                }
            }
            int last = peaks.isEmpty() ? -ECG_FS : peaks.get(peaks.size() - 1);
            if (best - last >= ECG_FS / 4) {
                peaks.add(best);
            } else if (Math.abs(wide[best]) > Math.abs(wide[last])) {
                peaks.set(peaks.size() - 1, best);
            }
        }
        return peaks;
    }

    /** Milliseconds from each R-peak to the foot of the pulse that follows it (50-500 ms, near the median). */
    private List<Double> transitTimes(List<Integer> peaks, double[] p) {
        List<Double> found = new ArrayList<>();
        int n = p.length;
        if (n < PPG_FS) {
            return found;
        }
        double[] f = Filters.zeroPhase(p, Filters.lowPass(25, PPG_FS));
        double offset = ppgStart - ecgStart;
        if (Math.abs(offset) > 1000) {
            offset = 0;
        }
        for (int r : peaks) {
            double rMs = r * 1000.0 / ECG_FS;
            double rIndex = (rMs - offset) * PPG_FS / 1000;
            int from = (int) Math.ceil(rIndex + 0.05 * PPG_FS);
            int to = (int) Math.min(Math.floor(rIndex + 0.6 * PPG_FS), n - 2);
            if (from < 2 || to <= from) {
                continue;
            }
            int steep = from;
            for (int i = from; i <= to; i++) {
                if (f[i + 1] - f[i - 1] > f[steep + 1] - f[steep - 1]) {
                    steep = i;
                }
            }
            if (f[steep + 1] - f[steep - 1] <= 0) {
                continue;
            }
            int foot = steep;
            for (int i = Math.max(1, steep - (int) (0.25 * PPG_FS)); i <= steep; i++) {
                if (f[i] < f[foot]) {
                    foot = i;
                }
            }
            double denom = f[foot - 1] - 2 * f[foot] + f[foot + 1];
            double shift = denom > 0 ? 0.5 * (f[foot - 1] - f[foot + 1]) / denom : 0;
            double footMs = (foot + Math.max(-0.5, Math.min(0.5, shift))) * 1000 / PPG_FS + offset;
            double ptt = footMs - rMs;
            if (ptt >= 50 && ptt <= 500) {
                found.add(ptt);
            }
        }
        if (found.isEmpty()) {
            return found;
        }
        double[] sorted = found.stream().mapToDouble(Double::doubleValue).sorted().toArray();
        double median = sorted[sorted.length / 2];
        List<Double> kept = new ArrayList<>();
        for (double t : found) {
            if (Math.abs(t - median) <= 0.25 * median) {
                kept.add(t);
            }
        }
        return kept;
    }

    private static double mean(List<Double> values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return sum / values.size();
    }

    private static float round2(double v) {
        return Math.round(v * 100) / 100f;
    }

    private static double[] toArray(List<Integer> values) {
        double[] out = new double[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    private static final class Result {
        int errorCode;
        Data algRstData;

        static final class Data {
            int averHeartRate;
            float pwvData;
            int stiffnessType;
            float pwvDataOri;
        }
    }
}
