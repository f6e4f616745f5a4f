/*
 * Holds one per-day summary of detection readings: the maximum, minimum and average, a count, a
 * type, a snapshot of the user's profile and an upload state. The row key is built by buildKey
 * from the time and the account id, so both must be set first. setUserInfo(UserInfoBean) flattens
 * the profile into a "sex_age_height_weight" string, and getAge reads the age back out of that
 * string.
 */
package com.study.vascular.persistence.bean;

import android.text.TextUtils;

public class DayDetect {

    /**
     * These are the string codes stored in uploadState; the field itself holds no other default.
     */
    public static final String UPLOADED = "1";
    public static final String NOT_UPLOADED = "2";

    private String key;

    private long time;
    /**
     * This starts as null, so buildKey throws until setAccountId or the full constructor supplies
     * a value.
     */
    private String accountId = null;
    private float max;

    private float min;

    private float avg;

    private String userInfo;

    private int type;

    private int number;
    /**
     * 记录上传状态
     */
    private String uploadState;

    /**
     * The no-arg constructor starts max at -126 and min at 127, which is an inverted range where
     * max is below min. Real values are expected to overwrite both.
     */
    public DayDetect(){
        this.max = -126f;
        this.min = 127f;
    }

    public DayDetect(String key, long time, String accountId, float max, float min,
            float avg, String userInfo, int type, int number, String uploadState) {
        this.key = key;
        this.time = time;
        this.accountId = accountId;
        this.max = max;
        this.min = min;
        this.avg = avg;
        this.userInfo = userInfo;
        this.type = type;
        this.number = number;
        this.uploadState = uploadState;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getAvg() {
        return avg;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    /**
     * Both time and accountId must be set first: a time of zero or less, or a null account, throws
     * IllegalStateException. For example, time 1000 and account "abc" give the key "1000_abc".
     */
    public void buildKey() {
        if (time <= 0 || accountId == null) {
            throw new IllegalStateException("time accountId 需要先设置");
        }
        key = time + "_" + accountId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * A null bean stores an empty string, which getAge turns into 0. For sex 1, age 30, height 175
     * and weight 70, the string is "1_30_175_70".
     */
    public void setUserInfo(UserInfoBean userInfoBean) {
        if (userInfoBean == null) {
            this.userInfo = "";
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(userInfoBean.getSex())
                .append("_").append(userInfoBean.getAge())
                .append("_").append(userInfoBean.getHeight())
                .append("_").append(userInfoBean.getBodyweight());
        this.userInfo = sb.toString();
    }

    /**
     * The age is the second of exactly four "_"-separated fields. A null or empty string, or any
     * other field count, returns 0. A field that is not a number throws NumberFormatException.
     */
    public int getAge() {
        if (!TextUtils.isEmpty(userInfo)) {
            String[] arrays = userInfo.split("_");
            if (arrays.length == 4) {
                return Integer.parseInt(arrays[1]);
            }
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "DayDetect{" +
                "key='" + key + '\'' +
                ", time=" + time +
                ", accountId='" + accountId + '\'' +
                ", max=" + max +
                ", min=" + min +
                ", avg=" + avg +
                ", userInfo='" + userInfo + '\'' +
                ", type=" + type +
                ", number=" + number +
                ", uploadState=" + uploadState +
                '}';
    }

    public String getUploadState() {
        return uploadState;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }
}
