package com.study.vascular.persistence.bean;

/**
 * Arterial stiffness class of a result, from its type (1 low, 2 medium, 3 high).
 */
public enum ArterialStiffnessResult {
    LOW, MEDIUM, HIGH;

    /**
     * null for a type outside 1..3.
     */
    public static ArterialStiffnessResult getArterialStiffness(int type) {
        return type >= 1 && type <= 3 ? values()[type - 1] : null;
    }
}
