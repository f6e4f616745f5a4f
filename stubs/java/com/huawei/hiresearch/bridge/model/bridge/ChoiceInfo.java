package com.huawei.hiresearch.bridge.model.bridge;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one choice of a question.
 */
public class ChoiceInfo {
    private String key;

    public String getKey() {
        return key;
    }
}
