package com.study.vascular;

/**
 * Reference pulse wave velocity by age, one row per year of age from 18 to 90: A = age,
 * B = lower limit, C = standard value, D = upper limit, in m/s. The standard value follows the
 * rise of carotid-femoral PWV with age in healthy adults (about 5.3 m/s at 20, 7.9 at 60, 11.5 at
 * 90); the limits are 20 % below and above it.
 */
public class PwvDefaults {
    public static final int MIN_AGE = 18;
    public static final int MAX_AGE = 90;
    public static final int[] PWV_DATA_A = new int[MAX_AGE - MIN_AGE + 1];
    public static final float[] PWV_DATA_B = new float[PWV_DATA_A.length];
    public static final float[] PWV_DATA_C = new float[PWV_DATA_A.length];
    public static final float[] PWV_DATA_D = new float[PWV_DATA_A.length];

    static {
        for (int i = 0; i < PWV_DATA_A.length; i++) {
            int age = MIN_AGE + i;
            float standard = 5.0f + 0.0008f * age * age;
            PWV_DATA_A[i] = age;
            PWV_DATA_B[i] = Math.round(standard * 8f) / 10f;
            PWV_DATA_C[i] = Math.round(standard * 10f) / 10f;
            PWV_DATA_D[i] = Math.round(standard * 12f) / 10f;
        }
    }
}
