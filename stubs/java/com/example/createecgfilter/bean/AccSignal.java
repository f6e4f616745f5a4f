// Stand-in for the ECG filter library (com.example.createecgfilter), not served by any registry: see README "Stand-ins".
package com.example.createecgfilter.bean;

/** One accelerometer sample, 4096 = 1 g: the cardiovascular library's sample under this library's name. */
public class AccSignal extends com.example.createaar.bean.AccSignal {
    public AccSignal(int x, int y, int z) {
        super(x, y, z);
    }
}
