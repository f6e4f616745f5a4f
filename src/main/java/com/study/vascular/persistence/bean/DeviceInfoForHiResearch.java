/*
 * Holds a watch's id, name, type and version for upload as the HiResearch metadata record
 * "device_info", version 1; the fields have setters only, and the remaining record fields come
 * from HiResearchBaseMetadata.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;

/**
 * The watch a participant measures with.
 */
@HiResearchMetadata(name = "device_info", version = "1")
public class DeviceInfoForHiResearch extends HiResearchBaseMetadata {
    private String deviceVersion;
    private String deviceName;
    /**
     * Spelled deviceid in lower case, unlike DeviceInfo.deviceId, and its setter follows that
     * spelling.
     */
    private String deviceid;
    private String deviceType;

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
