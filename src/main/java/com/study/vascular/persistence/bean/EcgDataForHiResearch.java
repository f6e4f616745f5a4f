/*
 * Built from a measurement's start time, group id and the path of a raw ECG file, it forms the
 * HiResearch metadata record "ecg_original_data", version 1; time and group go through the setters
 * inherited from HiResearchBaseMetadata.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

/**
 * One measurement's raw ECG samples: ecg holds the path of the attachment file.
 */
@HiResearchMetadata(name = "ecg_original_data", version = "1")
public class EcgDataForHiResearch extends HiResearchBaseMetadata {
    /**
     * Marked as the attachment field named "ecg"; it holds a file path, not the samples.
     */
    @HiResearchAttachmentField(name = "ecg")
    private String ecg;

    public EcgDataForHiResearch(long startTime, String groupId, String path) {
        setRecordtime(startTime);
        setGroupid(groupId);
        ecg = path;
    }

    public String getEcg() {
        return ecg;
    }
}
