package com.huawei.hiresearch.common.model.metadata.schemas.enums;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): gender of a participant.
 */
public enum Gender {
    MALE, FEMALE
}
