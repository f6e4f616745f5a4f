package com.study.vascular.utils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;

import java.util.ArrayList;
import java.util.List;

/** The informed consents (user agreement, privacy statement) kept as JSON in the preferences. */
public class AgreementUtils {
    public static final String KEY_CONSENTS = "LocalInformedConsents";

    public static List<InformedConsent> parseInformedConsents(String json) {
        List<InformedConsent> list = GsonUtils.getGson().fromJson(json, new TypeToken<List<InformedConsent>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** The consents stored on this phone. */
    public static List<InformedConsent> getAgreementList() {
        return parseInformedConsents(SpUtils.getString(KEY_CONSENTS, ""));
    }
}
