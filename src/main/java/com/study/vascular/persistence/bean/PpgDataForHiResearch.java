/*
 * Wraps one raw PPG measurement as research-platform metadata named ppg_original_data, version 1.
 * The constructor sets the record time and group id on the base class and stores the file path in
 * the attachment field ppg.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

/**
 * One measurement's raw PPG samples: ppg holds the path of the attachment file.
 */
@HiResearchMetadata(name = "ppg_original_data", version = "1")
public class PpgDataForHiResearch extends HiResearchBaseMetadata {
    /**
     * The annotation marks ppg as the attachment named ppg, so its value is a file path, not the
     * samples themselves.
     */
    @HiResearchAttachmentField(name = "ppg")
    private String ppg;

    public PpgDataForHiResearch(long startTime, String groupId, String path) {
        setRecordtime(startTime);
        setGroupid(groupId);
        ppg = path;
    }

    public String getPpg() {
        return ppg;
    }
}
