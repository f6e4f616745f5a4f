/*
 * Eagerly created singleton holding one shared AlgConfig; every getConfig call returns that same
 * object, so changes are seen by all callers.
 */
package com.study.vascular.core.algorithm;

public final class AlgorithmConfigHolder {
    private static final AlgorithmConfigHolder INSTANCE = new AlgorithmConfigHolder();
    private final AlgConfig config = new AlgConfig();

    private AlgorithmConfigHolder() {
    }

    public static AlgorithmConfigHolder getInstance() {
        return INSTANCE;
    }

    public AlgConfig getConfig() {
        return config;
    }
}
