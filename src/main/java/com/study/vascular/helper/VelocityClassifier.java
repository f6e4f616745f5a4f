/*
 * Maps a pulse wave velocity to one of three bands using the float limits.
 */
package com.study.vascular.helper;

/**
 * 脉搏波分类器
 */
public final class VelocityClassifier {
    private final int lowLimitInt = 8;
    private final int highLimitInt = 10;

    private float lowLimit = 8;
    private float highLimit = 10;

    private VelocityClassifier() {
    }

    public static VelocityClassifier getInstance() {
        return VelocityClassifier.InstanceHolder.instance;
    }

    /**
     * 根据脉搏波速度进行分类
     *
     * @param velocity 脉搏波速度
     *
     * @return 1 低 2 中 3 高
     */
    public int classify(float velocity) {
        // Each limit belongs to the band above it: 7.9 gives 1, 8.0 and 9.9 give 2, and 10.0 gives
        // 3.
        if (velocity < lowLimit) {
            return 1;
        } else if (velocity < highLimit) {
            return 2;
        }
        return 3;
    }

    private static final class InstanceHolder {
        private static final VelocityClassifier instance = new VelocityClassifier();
    }
}
