/*
 * Entity behind the DEVICE_INFO table, holding a watch's id, name, type, version, a record time
 * and a study id; DeviceInfoDao builds it through the all-fields constructor when loading and
 * reads it through the getters when saving.
 */
package com.study.vascular.persistence.bean;

/**
 * A watch's info still to be uploaded, by study id.
 */
public class DeviceInfo {

    /**
     * Null until the row is inserted; DeviceInfoDao.updateKeyAfterInsert then sets it to the new
     * row id, and DeviceInfoDao.hasKey treats null as not stored yet.
     */
    private Long id;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String deviceVersion;
    /**
     * Primitive, so never null; it maps to the NOT NULL RECORDTIME column and is 0 after the
     * no-arg constructor until set.
     */
    private long recordtime;
    private String userStudyId;

    /**
     * Empty instance whose fields are then filled through the setters, as DeviceInfoDao's
     * refilling readEntity does.
     */
    public DeviceInfo() {
    }

    /**
     * Argument order matches the table's columns 0 to 6, which is the order
     * DeviceInfoDao.readEntity passes the cursor values in.
     */
    public DeviceInfo(Long id, String deviceId, String deviceName, String deviceType, String deviceVersion, long recordtime, String userStudyId) {
        this.id = id;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceVersion = deviceVersion;
        this.recordtime = recordtime;
        this.userStudyId = userStudyId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(long recordtime) {
        this.recordtime = recordtime;
    }

    public String getUserStudyId() {
        return userStudyId;
    }

    public void setUserStudyId(String userStudyId) {
        this.userStudyId = userStudyId;
    }
}
