package com.huawei.hiresearch.bridge;

/**
 * Stand-in for the HiResearch SDK: one platform instance per process, whatever key names it.
 */
public final class BridgeManager2 {
    static final BridgeManager INSTANCE = new BridgeManager();

    private BridgeManager2() {
    }

    public static BridgeManager getInstance(String key) {
        return INSTANCE;
    }
}
