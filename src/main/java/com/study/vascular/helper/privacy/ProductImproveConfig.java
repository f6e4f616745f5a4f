package com.study.vascular.helper.privacy;

import com.study.vascular.utils.SpUtils;

/**
 * The user's privacy choices, kept across restarts: joining the user-experience plan and
 * agreeing to share hospital visits.
 */
public final class ProductImproveConfig {
    private static final String KEY_JOIN = "join_product_improve";
    private static final String KEY_HOSPITAL_VISIT = "hospital_visit_agreed";

    private ProductImproveConfig() {
    }

    public static boolean isJoinProductImprove() {
        return SpUtils.getBoolean(KEY_JOIN, false);
    }

    public static void setJoinProductImprove(boolean join) {
        SpUtils.putBoolean(KEY_JOIN, join);
    }

    public static boolean isHospitalVisitAgreed() {
        return SpUtils.getBoolean(KEY_HOSPITAL_VISIT, false);
    }

    public static void setHospitalVisitAgreed(boolean agreed) {
        SpUtils.putBoolean(KEY_HOSPITAL_VISIT, agreed);
    }
}
