// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
// Not a class of the real library: a second-order IIR section (RBJ cookbook), run sample by sample.
package com.example.createecgfilter;

final class Biquad {
    private final double b0, b1, b2, a1, a2;
    private double x1, x2, y1, y2;

    private Biquad(double[] c) {
        b0 = c[0] / c[3];
        b1 = c[1] / c[3];
        b2 = c[2] / c[3];
        a1 = c[4] / c[3];
        a2 = c[5] / c[3];
    }

    static Biquad lowPass(double f0, double fs) {
        double w = 2 * Math.PI * f0 / fs, cos = Math.cos(w), alpha = Math.sin(w) / Math.sqrt(2);
        return new Biquad(new double[]{(1 - cos) / 2, 1 - cos, (1 - cos) / 2, 1 + alpha, -2 * cos, 1 - alpha});
    }

    static Biquad highPass(double f0, double fs) {
        double w = 2 * Math.PI * f0 / fs, cos = Math.cos(w), alpha = Math.sin(w) / Math.sqrt(2);
        return new Biquad(new double[]{(1 + cos) / 2, -(1 + cos), (1 + cos) / 2, 1 + alpha, -2 * cos, 1 - alpha});
    }

    double step(double x) {
        double y = b0 * x + b1 * x1 + b2 * x2 - a1 * y1 - a2 * y2;
        x2 = x1;
        x1 = x;
        y2 = y1;
        y1 = y;
        return y;
    }
}
