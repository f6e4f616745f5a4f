// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter.bean;

/** One accelerometer sample, 4096 = 1 g. */
public class AccSignal {
    private int x;
    private int y;
    private int z;

    public AccSignal(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
