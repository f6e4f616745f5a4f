/*
 * Entity behind the HI_USER_INFO table, holding an autoincrement id, the user info as one string
 * and a study id; HiUserInfoDao builds it through the all-fields constructor and reads it through
 * the getters.
 */
package com.study.vascular.persistence.bean;

/**
 * A user-info upload still pending: the UserInfoBean as JSON, by study id.
 */
public class HiUserInfo {

    /**
     * Null until insert; HiUserInfoDao.updateKeyAfterInsert then sets it from the new row id.
     */
    private Long id;
    /**
     * Kept as one string; nothing here parses or checks it.
     */
    private String userInfo;
    private String userStudyId;

    public HiUserInfo() {
    }

    /**
     * Argument order matches columns 0 to 2, the order HiUserInfoDao.readEntity passes the cursor
     * values in.
     */
    public HiUserInfo(Long id, String userInfo, String userStudyId) {
        this.id = id;
        this.userInfo = userInfo;
        this.userStudyId = userStudyId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserStudyId() {
        return userStudyId;
    }

    public void setUserStudyId(String userStudyId) {
        this.userStudyId = userStudyId;
    }
}
