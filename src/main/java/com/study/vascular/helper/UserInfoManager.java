/*
 * Process-wide singleton holding the signed-in user's state: the profile, the PWV reference data
 * for the user's age, the study and union IDs, and the agreement and statement consent versions.
 * The profile comes from the "current_account" JSON in SpUtils or, failing that, from the local
 * database. setUserInfo writes it to both and re-syncs AlgorithmHelper. parseUserInfo and
 * putUserInfo map it to and from a Parse object field by field, using the DAO property names as
 * keys. Consent versions move between the server's consent list, the SpUtils keys AGREEMENT and
 * STATEMENT, and Parse objects, and comparing them decides whether the agreement must be shown
 * again.
 */
package com.study.vascular.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.study.common.log.LogUtils;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.bean.UserInfoBeanDao;
import com.study.vascular.persistence.dao.PwvStore;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.BitmapUtils;
import com.study.vascular.utils.SpUtils;
import com.study.vascular.utils.StudyIdUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class UserInfoManager {

    private static final String TAG = "UserInfoManager";
    /**
     * Null until initUserInfo finds a stored user or setUserInfo is called; clearUserIds sets it
     * back to null.
     */
    private UserInfoBean mUserInfo = null;
    /**
     * Looked up by the profile's age in loadPwvData each time a profile is loaded or set.
     */
    private PWVData mPWVData;
    private int mAge;
    private String mUnionId;
    private String mUserStudyId;
    /**
     * Latest known consent versions, filled from the server list or from SpUtils; 0 means not yet
     * known, which syncConsentVersions checks.
     */
    private int mAgreement;
    private int mStatement;
    /**
     * Computed only by syncConsentVersions.
     */
    private boolean mIsShowAgreement = false;

    private UserInfoManager() {
    }

    /**
     * Writes the in-memory versions, not the ones saved in SpUtils.
     */
    public void putConsentVersions(ParseObject object) {
        object.put("AGREEMENT", mAgreement);
        object.put("STATEMENT", mStatement);
    }

    public static UserInfoManager getInstance() {
        return UserInfoManagerHolder.INSTANCE;
    }

    /**
     * Derived lazily from the union id when empty. A study id set by initUserInfo or
     * setUserStudyId is returned as is.
     */
    public String getUserStudyId() {
        if (TextUtils.isEmpty(mUserStudyId)) {
            mUserStudyId = StudyIdUtils.toStudyId(mUnionId);
        }
        LogUtils.d(TAG, " getUserStudyId mUnionId " + mUnionId + " \n mUserStudyId " + mUserStudyId + " | ");
        return mUserStudyId;
    }

    public boolean isShowAgreement() {
        return mIsShowAgreement;
    }

    /**
     * 更新内存
     */
    public void setConsentVersions(List<InformedConsent> agreements) {
        // Expects at least two entries, the agreement at index 0 and the statement at index 1; a
        // shorter list throws IndexOutOfBoundsException.
        mAgreement = agreements.get(0).getVersion();
        mStatement = agreements.get(1).getVersion();
    }

    /**
     * 本地存储的版本和新版本不一致时
     *
     * @return 返回为真 表示需要
     */
    public boolean checkAgreementUpdate(List<InformedConsent> agreements) {
        // The in-memory versions are updated even when the method returns false because no user is
        // loaded.
        mAgreement = agreements.get(0).getVersion();
        mStatement = agreements.get(1).getVersion();
        if (mUserInfo == null) {
            LogUtils.e(TAG, " isShowAgreement mUserInfo == null");
            return false;
        }
        int oldAgree = SpUtils.getInt("AGREEMENT", 0);
        int oldState = SpUtils.getInt("STATEMENT", 0);

        LogUtils.d(TAG, "updateInformed mAgreement " + mAgreement + " oldAgree " + oldAgree);

        // A prompt is needed only if both versions were saved before and either one grew. Saved 2
        // and 3 against server 3 and 3 gives true. A saved 0 (never stored) gives false, so a
        // first consent is not treated as an update.
        return oldAgree > 0 && oldState > 0 && (mAgreement > oldAgree || mStatement > oldState);
    }

    /**
     * 保存用户同意的最新协议版本号
     */
    public void saveConsentVersions() {
        SpUtils.putInt("AGREEMENT", mAgreement);
        SpUtils.putInt("STATEMENT", mStatement);
        LogUtils.d(TAG, "updateInformed mAgreement " + mAgreement + " mStatement " + mStatement);
    }

    /**
     * Takes the versions stored on the server-side Parse object, saves them to SpUtils, and sets
     * the show flag when the in-memory versions are newer. Memory 3 and 1 against object 2 and 1
     * sets the flag. Memory 0 and 0 with saved 2 and 1 loads 2 and 1, which then equals the
     * object's 2 and 1, so the flag is false.
     */
    public void syncConsentVersions(ParseObject object) {
        int agreement = object.getInt("AGREEMENT");
        int statement = object.getInt("STATEMENT");

        // This fallback has to read SpUtils before the puts below overwrite those keys with the
        // object's values.
        if (mAgreement == 0 || mStatement == 0){
            mAgreement = SpUtils.getInt("AGREEMENT", 0);
            mStatement = SpUtils.getInt("STATEMENT", 0);
        }

        SpUtils.putInt("AGREEMENT", agreement);
        SpUtils.putInt("STATEMENT", statement);
        LogUtils.d(TAG, " mAgreement "  + mAgreement + " agreement " + agreement + " mStatement " + mStatement + " statement " + statement);
        mIsShowAgreement = agreement > 0 && statement > 0 && (mAgreement > agreement || mStatement > statement);
    }


    public PWVData getPwvData() {
        return mPWVData;
    }

    public UserInfoBean getUserInfo() {
        return mUserInfo;
    }

    public void setUnionId(String unionId) {
        mUnionId = unionId;
    }

    public void setUserStudyId(String userStudyId) {
        mUserStudyId = userStudyId;
    }

    public void initUserInfo() {
        String json = SpUtils.getString("current_account", "");
        LogUtils.d(TAG, " initUserInfo json " + json);
        // A stored "null", which Gson writes when the database returned no current user, counts as
        // absent, so the database is asked again on the next call.
        if (TextUtils.isEmpty(json) || "null".endsWith(json)) {
            mUserInfo = UserInfoDbManager.getInstance().getCurrentUserInfo();
            SpUtils.putString("current_account", new Gson().toJson(mUserInfo));
        } else {
            mUserInfo = new Gson().fromJson(json, UserInfoBean.class);
        }
        LogUtils.d(TAG, " initUserInfo mUserInfo " + mUserInfo);

        // With no user, the study id and PWV data keep their previous values and AlgorithmHelper
        // is not synced.
        if (mUserInfo == null) {
            return;
        }
        // The profile's stored study id replaces any one derived from the union id.
        mUserStudyId = mUserInfo.getUserStudyId();
        loadPwvData();

        AlgorithmHelper.getInstance().syncUserInfo();
    }

    public String getAccountId() {
        if (mUserInfo == null) {
            return "";
        }
        LogUtils.d(TAG, " getAccountId mUserInfo " + mUserInfo);
        return mUserInfo.getAccountId();
    }

    public void clearUserIds() {
        mUserStudyId = "";
        mUnionId = "";
        mUserInfo = null;
    }

    /**
     * userInfo must not be null, since loadPwvData reads its age. The SpUtils copy is written at
     * once, while the database save runs asynchronously with no completion callback.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        mUserInfo = userInfo;
        LogUtils.d(TAG, " setUserInfo mUserInfo " + mUserInfo);
        AlgorithmHelper.getInstance().syncUserInfo();
        SpUtils.putString("current_account", new Gson().toJson(userInfo));
        UserInfoDbManager.getInstance().saveUserInfoAsync(userInfo, null);
        loadPwvData();
        LogUtils.d("refreshAge", " mPWVData " + mPWVData);
    }

    private void loadPwvData() {
        // Requires mUserInfo to be non-null; both callers check or set it first.
        mAge = mUserInfo.getAge();
        mPWVData = PwvStore.getInstance().queryByAge(mAge);
    }

    /**
     * Mirror of putUserInfo, reading each field under its DAO property name, including the stored
     * photo path and the effective flag.
     */
    public UserInfoBean parseUserInfo(ParseObject userInfo) {
        UserInfoBean bean = new UserInfoBean();
        bean.setAccountId(userInfo.getString(UserInfoBeanDao.Properties.AccountId.name));
        bean.setTime(userInfo.getLong(UserInfoBeanDao.Properties.Time.name));
        bean.setUserStudyId(userInfo.getString(UserInfoBeanDao.Properties.UserStudyId.name));

        bean.setFlag(userInfo.getInt(UserInfoBeanDao.Properties.Flag.name));
        bean.setSex(userInfo.getInt(UserInfoBeanDao.Properties.Sex.name));
        bean.setAge(userInfo.getInt(UserInfoBeanDao.Properties.Age.name));

        bean.setBirthDate(userInfo.getString(UserInfoBeanDao.Properties.BirthDate.name));
        bean.setHeight(userInfo.getInt(UserInfoBeanDao.Properties.Height.name));
        bean.setBodyweight(userInfo.getInt(UserInfoBeanDao.Properties.Bodyweight.name));

        bean.setUsername(userInfo.getString(UserInfoBeanDao.Properties.Username.name));
        bean.setPhoneNumber(userInfo.getString(UserInfoBeanDao.Properties.PhoneNumber.name));

        bean.setUserPhoto(userInfo.getString(UserInfoBeanDao.Properties.UserPhoto.name));
        bean.setEffective(userInfo.getInt(UserInfoBeanDao.Properties.Effective.name));

        bean.setProvince(userInfo.getString(UserInfoBeanDao.Properties.Province.name));
        bean.setCity(userInfo.getString(UserInfoBeanDao.Properties.City.name));

        return bean;
    }

    /**
     * Writes the profile plus the in-memory consent versions onto the Parse user object; saving
     * that object is left to the caller.
     */
    public void saveUserInfo(UserInfoBean userInfo, ParseObject currentUser) {
        putUserInfo(userInfo, currentUser);
        currentUser.put("AGREEMENT", mAgreement);
        currentUser.put("STATEMENT", mStatement);
    }

    public void putUserInfo(UserInfoBean userInfo, ParseObject currentUser) {
        currentUser.put(UserInfoBeanDao.Properties.AccountId.name, userInfo.getAccountId());
        currentUser.put(UserInfoBeanDao.Properties.UserStudyId.name, userInfo.getUserStudyId());
        currentUser.put(UserInfoBeanDao.Properties.Username.name, userInfo.getUsername());
        currentUser.put(UserInfoBeanDao.Properties.Time.name, userInfo.getTime());
        currentUser.put(UserInfoBeanDao.Properties.Age.name, userInfo.getAge());
        currentUser.put(UserInfoBeanDao.Properties.Sex.name, userInfo.getSex());
        currentUser.put(UserInfoBeanDao.Properties.Flag.name, userInfo.getFlag());
        currentUser.put(UserInfoBeanDao.Properties.BirthDate.name, userInfo.getBirthDate());
        currentUser.put(UserInfoBeanDao.Properties.Height.name, userInfo.getHeight());
        currentUser.put(UserInfoBeanDao.Properties.Bodyweight.name, userInfo.getBodyweight());
        currentUser.put(UserInfoBeanDao.Properties.PhoneNumber.name, userInfo.getPhoneNumber());
        // Always written as 1, whatever the bean holds.
        currentUser.put("effective", 1);
        currentUser.put("healthCode", HiResearchUploader.getInstance().getHealthCode());
        // Null province or city is written as an empty string.
        currentUser.put(UserInfoBeanDao.Properties.Province.name, userInfo.getProvince() != null ? userInfo.getProvince() : "");
        currentUser.put(UserInfoBeanDao.Properties.City.name, userInfo.getCity() != null ? userInfo.getCity() : "");
        // photo
        String old = currentUser.getString(UserInfoBeanDao.Properties.UserPhoto.name);
        // The photo is encoded only when the local path is non-empty and differs from the path
        // already on the object, so an unchanged photo is not uploaded again. If the bitmap cannot
        // be loaded, the new path is still stored but no file is attached.
        if (!TextUtils.isEmpty(userInfo.getUserPhoto())
                && !userInfo.getUserPhoto().equals(old)) {
            currentUser.put(UserInfoBeanDao.Properties.UserPhoto.name, userInfo.getUserPhoto());
            //path local path
            Bitmap bitmap = BitmapUtils.loadBitmap(userInfo.getUserPhoto());
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 100, wrapped in a ParseFile stored under "photo".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();
                ParseFile file = new ParseFile("image.jpg", data);
                currentUser.put("photo", file);
            }
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and class loading guarantees
     * one instance across threads.
     */
    private static final class UserInfoManagerHolder {
        private static final UserInfoManager INSTANCE = new UserInfoManager();
    }
}
