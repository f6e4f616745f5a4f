/*
 * Holds one row of the DETECT_ORIGINAL table as a plain object with a getter and a setter for each
 * column. DetectOriginalDao builds instances with the full constructor when reading a row and
 * refills existing ones through the setters. When binding an insert or update, it reads every
 * field back through the getters.
 */
package com.study.vascular.persistence.bean;

/**
 * One measurement's raw samples and context, kept until its upload to the research platform succeeds.
 * accData holds the JSON list of RawData packets; a start time of -1 marks a stage already uploaded.
 */
public class DetectOriginal {

    /**
     * Null until the row is inserted; DetectOriginalDao.updateKeyAfterInsert then stores the
     * SQLite row id here. A non-null id makes save update that row instead of inserting a new one.
     */
    private Long id;
    private String accountId;
    private String userStudyId;
    private String groupId;
    private String accData;
    /**
     * The three start times, hand, isUpload and preVelocity are primitives backing NOT NULL
     * columns. They are 0 on an object built with the no-arg constructor and are never stored as
     * NULL.
     */
    private long accStartTime;
    private long ppgStartTime;
    private long ecgStartTime;
    private String ecgData;
    private String detectResult;
    private String appVersion;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String deviceVersion;
    /**
     * A String here, whereas DetectForHiResearch takes the error code as an int.
     */
    private String errorCode;
    private int hand;
    /**
     * Stored as a String, whereas DetectOtherForHiResearch takes history as a float array.
     */
    private String history;
    private int isUpload;
    private float preVelocity;

    /**
     * Leaves every reference field null and every primitive 0; the DAO's in-place readEntity can
     * fill such an object from a cursor.
     */
    public DetectOriginal() {
    }

    /**
     * Parameter order matches the DETECT_ORIGINAL column order, which DetectOriginalDao.readEntity
     * relies on when it passes cursor values by position. Reordering parameters of the same type,
     * such as the many Strings, would still compile and would silently swap fields.
     */
    public DetectOriginal(Long id, String accountId, String userStudyId, String groupId, String accData, long accStartTime, long ppgStartTime, long ecgStartTime, String ecgData, String detectResult, String appVersion, String deviceId, String deviceName, String deviceType, String deviceVersion, String errorCode, int hand, String history, int isUpload, float preVelocity) {
        this.id = id;
        this.accountId = accountId;
        this.userStudyId = userStudyId;
        this.groupId = groupId;
        this.accData = accData;
        this.accStartTime = accStartTime;
        this.ppgStartTime = ppgStartTime;
        this.ecgStartTime = ecgStartTime;
        this.ecgData = ecgData;
        this.detectResult = detectResult;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceVersion = deviceVersion;
        this.errorCode = errorCode;
        this.hand = hand;
        this.history = history;
        this.isUpload = isUpload;
        this.preVelocity = preVelocity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserStudyId() {
        return userStudyId;
    }

    public void setUserStudyId(String userStudyId) {
        this.userStudyId = userStudyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAccData() {
        return accData;
    }

    public void setAccData(String accData) {
        this.accData = accData;
    }

    public long getAccStartTime() {
        return accStartTime;
    }

    public void setAccStartTime(long accStartTime) {
        this.accStartTime = accStartTime;
    }

    public long getPpgStartTime() {
        return ppgStartTime;
    }

    public void setPpgStartTime(long ppgStartTime) {
        this.ppgStartTime = ppgStartTime;
    }

    public long getEcgStartTime() {
        return ecgStartTime;
    }

    public void setEcgStartTime(long ecgStartTime) {
        this.ecgStartTime = ecgStartTime;
    }

    public String getEcgData() {
        return ecgData;
    }

    public void setEcgData(String ecgData) {
        this.ecgData = ecgData;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getHand() {
        return hand;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public float getPreVelocity() {
        return preVelocity;
    }

    public void setPreVelocity(float preVelocity) {
        this.preVelocity = preVelocity;
    }
}
