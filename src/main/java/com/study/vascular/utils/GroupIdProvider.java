package com.study.vascular.utils;

import java.util.UUID;

/** Ids that tie together the uploads of one measurement. */
public class GroupIdProvider {
    public static String getGroupId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
