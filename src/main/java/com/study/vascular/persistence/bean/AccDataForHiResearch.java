/*
 * A platform metadata record for one measurement's acceleration file. The constructor stores the
 * record time and group id through the base class's setters and puts the file path in the
 * attachment field.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

/**
 * One measurement's raw acceleration samples: acceleration holds the path of the attachment file.
 */
@HiResearchMetadata(name = "acc_original_data", version = "1")
public class AccDataForHiResearch extends HiResearchBaseMetadata {
    /**
     * The annotation marks this field as the record's attachment under the name acceleration.
     */
    @HiResearchAttachmentField(name = "acceleration")
    private String acceleration;

    /**
     * The start time becomes the record time.
     */
    public AccDataForHiResearch(long startTime, String groupId, String path) {
        setRecordtime(startTime);
        setGroupid(groupId);
        acceleration = path;
    }

    public String getAcceleration() {
        return acceleration;
    }
}
