package com.study.vascular;

/**
 * Reference pulse wave velocity by age, one entry per year of age from 18 to 90: the age, the
 * lower limit, the standard value and the upper limit, in m/s. The standard value follows the
 * rise of carotid-femoral PWV with age in healthy adults (about 5.3 m/s at 20, 7.9 at 60, 11.5 at
 * 90); the limits are 20 % below and above it.
 */
public class PwvDefaults {
    public static final int MIN_AGE = 18;
    public static final int MAX_AGE = 90;
    public static final int[] AGES = new int[MAX_AGE - MIN_AGE + 1];
    public static final float[] LOWER_LIMITS = new float[AGES.length];
    public static final float[] STANDARD_LIMITS = new float[AGES.length];
    public static final float[] UPPER_LIMITS = new float[AGES.length];

    static {
        for (int i = 0; i < AGES.length; i++) {
            int age = MIN_AGE + i;
            float standard = 5.0f + 0.0008f * age * age;
            AGES[i] = age;
            LOWER_LIMITS[i] = Math.round(standard * 8f) / 10f;
            STANDARD_LIMITS[i] = Math.round(standard * 10f) / 10f;
            UPPER_LIMITS[i] = Math.round(standard * 12f) / 10f;
        }
    }
}
