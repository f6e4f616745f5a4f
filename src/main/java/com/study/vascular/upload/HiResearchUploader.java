/*
 * Sends the signed-in user's study data to a research backend through the bridge SDK's data
 * provider, and pulls filtered ECG and PPG records back from a study-data endpoint. Most outgoing
 * records go through three private helpers: plain metadata, a one-element list with attachments,
 * or a single item with attachments on the io scheduler. Each helper reports to an UploadListener.
 * User, device and detection uploads follow one pattern: a failed first attempt stores the record
 * locally, and a retry started from uploadPending removes the stored copy once it succeeds.
 * Filtered ECG and PPG uploads run as one chained pass, an ECG batch and then a PPG batch, guarded
 * by the shared uploading flag. Queries page through the endpoint with a cursor kept in the
 * request map until a record for the requested time turns up.
 */
package com.study.vascular.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.bridge.BridgeManager;
import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.model.bridge.ChoiceInfo;
import com.huawei.hiresearch.bridge.model.bridge.QuestionResult;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.huawei.hiresearch.bridge.provider.BridgeDataProvider;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.health.HeartRate;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.HeartRateUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.LengthUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.MassUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.units.HeartRateUnit;
import com.huawei.hiresearch.common.model.metadata.schemas.units.LengthUnit;
import com.huawei.hiresearch.common.model.metadata.schemas.units.MassUnit;
import com.huawei.hiresearch.common.model.metadata.system.HwUserBasicInfo;
import com.huawei.hiresearch.common.utli.DateUtil;
import com.huawei.hiresearch.update.UpdateManager;
import com.study.common.http.ErrorMsg;
import com.study.common.http.HttpCallback;
import com.study.common.log.LogUtils;
import com.study.common.utils.AsyncRunner;
import com.study.common.utils.DateFormatUtil;
import com.study.common.utils.FileDeleteUtil;
import com.study.common.utils.Utils;
import com.study.vascular.AppSettings;
import com.study.vascular.R;
import com.study.vascular.core.connect.BltDevice;
import com.study.vascular.core.connect.BltDeviceManager;
import com.study.vascular.core.detect.RawData;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.persistence.bean.AccDataForHiResearch;
import com.study.vascular.persistence.bean.AccountInfo;
import com.study.vascular.persistence.bean.ArterialStiffnessResult;
import com.study.vascular.persistence.bean.DetectErrorForHiResearch;
import com.study.vascular.persistence.bean.DetectOriginal;
import com.study.vascular.persistence.bean.DetectOtherForHiResearch;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DeviceInfo;
import com.study.vascular.persistence.bean.DeviceInfoForHiResearch;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.EcgDataForHiResearch;
import com.study.vascular.persistence.bean.EcgFilterDataHR;
import com.study.vascular.persistence.bean.EcgFilterDataHRReleaseResp;
import com.study.vascular.persistence.bean.EcgFilterDataHRResp;
import com.study.vascular.persistence.bean.EcgFilterDataReleaseHR;
import com.study.vascular.persistence.bean.HiUserInfo;
import com.study.vascular.persistence.bean.LocalQuestionnaire;
import com.study.vascular.persistence.bean.PpgBean;
import com.study.vascular.persistence.bean.PpgDataForHiResearch;
import com.study.vascular.persistence.bean.PpgFilterDataHR;
import com.study.vascular.persistence.bean.PpgFilterDataHRReleaseResp;
import com.study.vascular.persistence.bean.PpgFilterDataHRResp;
import com.study.vascular.persistence.bean.PpgFilterDataReleaseHR;
import com.study.vascular.persistence.bean.SpecificDataBase;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.callback.EcgCallback;
import com.study.vascular.persistence.dao.DetectOriginalStore;
import com.study.vascular.persistence.dao.DeviceInfoStore;
import com.study.vascular.persistence.dao.EcgStore;
import com.study.vascular.persistence.dao.HiUserInfoStore;
import com.study.vascular.persistence.dao.PpgStore;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.PermissionUtils;
import com.study.vascular.utils.SystemUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single process-wide instance reached through getInstance. The CheckResult lint check is
 * suppressed because every Rx subscribe call here drops its returned Disposable and relies on the
 * callbacks alone.
 */
@SuppressLint("CheckResult")
public final class HiResearchUploader {
    private static final String TAG = "HiResearchUploader";
    /**
     * Endpoint used by both filtered-data queries; each request carries the current session token.
     */
    private static final String STUDY_DATA_URL = AppConfig.BASE_URL + "/bridgeservice/v1/study/data";
    /**
     * Gson type tokens keep the generic type that erasure would otherwise lose. With them,
     * fromJson builds a UserInfoBean, or a List of RawData or Float elements, instead of generic
     * maps.
     */
    private static final Type USER_INFO_TYPE = new TypeToken<UserInfoBean>() {
    }.getType();
    private static final Type RAW_DATA_LIST_TYPE = new TypeToken<List<RawData>>() {
    }.getType();
    private static final Type FLOAT_LIST_TYPE = new TypeToken<List<Float>>() {
    }.getType();
    /**
     * ECG batch currently being sent (at most 10 beans from EcgStore). It is set by startUpload,
     * read by uploadEcgFilterData and finishEcgFilter, and set back to null when the last position
     * reports back, which hands control to the PPG query.
     */
    private List<EcgBean> ecgFilterDatas;
    /**
     * PPG counterpart of ecgFilterDatas. It is cleared by finishPpgFilter, which also ends the
     * whole filtered-upload pass.
     */
    private List<PpgBean> ppgFilterDatas;
    /**
     * True from the start of uploadPendingEcgFilter until the PPG stage finishes or finds nothing
     * to send. It is read and written only through the synchronized accessors, so a second trigger
     * during a pass is ignored.
     */
    private boolean uploading;

    /**
     * Created lazily by the three private upload helpers on first use and reused afterwards.
     * Filtered uploads and queries ask getBridgeDataProvider for a fresh reference instead.
     */
    private BridgeDataProvider bridgeDataProvider;

    /**
     * Private so the only instance is the one created by SingletonHolder.
     */
    private HiResearchUploader() {
    }

    public static HiResearchUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looked up from the SDK on every call, keyed by the app id; nothing is cached at this level.
     */
    public BridgeManager getBridgeManager() {
        return BridgeManager2.getInstance(AppConfig.APP_ID);
    }

    public AuthenticationProvider getAuthenticationProvider() {
        BridgeManager bridgeManager = getBridgeManager();
        return bridgeManager.getAuthenticationProvider();
    }

    public BridgeDataProvider getBridgeDataProvider() {
        BridgeManager bridgeManager = getBridgeManager();
        return bridgeManager.getBridgeDataProvider();
    }


    /**
     * Returns null when the SDK has no authentication provider, so callers must check for null.
     */
    public UserSessionInfo getUserSessionInfo() {
        AuthenticationProvider authenticationProvider = getAuthenticationProvider();
        if (authenticationProvider != null) {
            return authenticationProvider.getUserSessionInfo();
        }
        return null;
    }

    /**
     * Falls back to an empty string when there is no session, so callers always get a non-null
     * value.
     */
    public String getHealthCode() {
        UserSessionInfo sessionInfo = getUserSessionInfo();
        if (sessionInfo != null) {
            return sessionInfo.getHealthCode();
        }
        return "";
    }

    /**
     * Convenience overload with no stored record and no listener, for a first-time upload whose
     * outcome nobody waits on.
     */
    public void updateUserInfo(final UserInfoBean infoBean, final boolean isFirst) {
        updateUserInfo(infoBean, null, isFirst);
    }

    /**
     * First-time or repeat upload with a listener but no stored HiUserInfo to delete afterwards.
     */
    public void updateUserInfo(final UserInfoBean infoBean, final boolean isFirst, UploadListener listener) {
        updateUserInfo(infoBean, null, isFirst, listener);
    }

    /**
     * Used by retryUploadUserInfo, which passes the stored record so a successful retry can delete
     * it.
     */
    public void updateUserInfo(final UserInfoBean infoBean, final HiUserInfo hiUserInfo, final boolean isFirst) {
        updateUserInfo(infoBean, hiUserInfo, isFirst, null);
    }

    /**
     * Sends the profile built by buildUserMetadata, then decides on local storage and deletion
     * from isFirst and the bean's flag and effective values. A null bean is logged and dropped
     * without calling the listener.
     */
    public void updateUserInfo(final UserInfoBean infoBean, final HiUserInfo hiUserInfo, final boolean isFirst, UploadListener listener) {
        if (infoBean == null) {
            LogUtils.w(TAG, "updateUserInfo infoBean == null" +
                    " isFirst " + isFirst +
                    " hiUserInfo " + hiUserInfo);
            return;
        }
        // The metadata type depends on flag and effective; see buildUserMetadata.
        uploadMetadata(buildUserMetadata(infoBean), new UploadListener() {
            @Override
            public void onFailure(String message) {
                // A failed first attempt is stored for a later retry, except when flag is 0 and
                // effective is 2. Retries never store again because their stored copy still
                // exists.
                if (isFirst && !(infoBean.getFlag() == 0 && infoBean.getEffective() == 2)) {
                    saveUserInfoLocally(infoBean);
                }
                LogUtils.w(TAG, "上传个人信息数据失败" +
                        " listener " + listener);
                if (listener != null) {
                    listener.onFailure(message);
                }
            }

            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "上传个人信息数据成功" +
                        " getFlag " + infoBean.getFlag() +
                        " isFirst " + isFirst +
                        " listener " + listener);
                // With flag 0 and effective 1, a second upload of the account record follows. On
                // this path the caller's listener gets no success call, and deleting the stored
                // copy is left to uploadMainAccountInfo.
                if (infoBean.getFlag() == 0 && infoBean.getEffective() == 1) {
                    uploadMainAccountInfo(infoBean, hiUserInfo, isFirst);
                    return;
                }
                // A first attempt has nothing stored to remove, so it only notifies the listener.
                if (isFirst) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    return;
                }
                // A retry that succeeded removes the stored copy it was built from. Neither branch
                // notifies the listener here.
                HiUserInfoStore.getInstance().delete(hiUserInfo);
            }
        });
    }

    /**
     * Returns false only for the five fixed answer keys listed here. Any other key, including null
     * (equals on a literal gives false for null), counts as a free-text answer.
     */
    private boolean isCustomDisease(String value) {
        if ("冠心病".equals(value) ||
                "脑卒中（中风）".equals(value) ||
                "颈动脉斑块".equals(value) ||
                "下肢动脉硬化闭塞症".equals(value) ||
                "以上均无".equals(value)) {
            return false;
        }
        return true;
    }

    /**
     * Matches each answered question to infoList by question id. The matched position j in
     * infoList decides which of ques1 to ques9 gets the text, so infoList must be ordered to match
     * those fields. Positions from 9 up are ignored, and questions that never match leave their
     * field null. The filled questionnaire is then uploaded as plain metadata.
     */
    public void fillQuestionnaire(LocalQuestionnaire questionnaire, List<QuestionResult> questionResultList, List<StrategiedQuestionInfo> infoList, final UploadListener listener) {
        String gjbLxYs = null, gjbMz = null, jmLxYs = null, jmMz = null, jzFsdfb = null, jzHyssjzfb = null, pqBzmlx = null, bsTszthxyl = null, bsTnb = null;
        for (int i = 0; i < questionResultList.size(); ++i) {
            for (int j = 0; j < infoList.size(); ++j) {
                if (questionResultList.get(i).getQuestionId().equals(infoList.get(j).getQuestionId())) {
                    StringBuilder sb = new StringBuilder();
                    List<ChoiceInfo> choiceInfoList = questionResultList.get(i).getAnswer().getChoices();
                    // Brackets appear only with two or more choices. For example, keys A and B
                    // give "[A,B]", while a single key A gives "A".
                    if (choiceInfoList.size() > 1) {
                        sb.append("[");
                    }
                    for (int k = 0; k < choiceInfoList.size(); ++k) {
                        if (k == choiceInfoList.size() - 1) {
                            // Only the question at infoList position 1 gets the 其他： prefix, and
                            // only for keys outside the fixed list. For example, keys for coronary
                            // heart disease and a typed answer X give "[冠心病,其他：X]".
                            if (isCustomDisease(choiceInfoList.get(k).getKey()) && j == 1) {
                                sb.append("其他：");
                                sb.append(choiceInfoList.get(k).getKey());
                            } else {
                                sb.append(choiceInfoList.get(k).getKey());
                            }
                        } else {
                            if (isCustomDisease(choiceInfoList.get(k).getKey()) && j == 1) {
                                sb.append("其他：");
                                sb.append(choiceInfoList.get(k).getKey());
                                sb.append(",");
                            } else {
                                sb.append(choiceInfoList.get(k).getKey());
                                sb.append(",");
                            }
                        }
                    }
                    // An answer with no choices leaves the builder empty, so that field is set to
                    // an empty string rather than null.
                    if (!TextUtils.isEmpty(sb)) {
                        if ('[' == sb.charAt(0)) {
                            sb.append("]");
                        }
                    }
                    switch (j) {
                        case 0:
                            gjbLxYs = sb.toString();
                            break;
                        case 1:
                            gjbMz = sb.toString();
                            break;
                        case 2:
                            jmLxYs = sb.toString();
                            break;
                        case 3:
                            jmMz = sb.toString();
                            break;
                        case 4:
                            jzFsdfb = sb.toString();
                            break;
                        case 5:
                            jzHyssjzfb = sb.toString();
                            break;
                        case 6:
                            pqBzmlx = sb.toString();
                            break;
                        case 7:
                            bsTszthxyl = sb.toString();
                            break;
                        case 8:
                            bsTnb = sb.toString();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // The write time is stamped even when no question matched.
        questionnaire.setWriteQuesTime(DateUtil.getCurrentDate());
        questionnaire.setQues1(gjbLxYs);
        questionnaire.setQues2(gjbMz);
        questionnaire.setQues3(jmLxYs);
        questionnaire.setQues4(jmMz);
        questionnaire.setQues5(jzFsdfb);
        questionnaire.setQues6(jzHyssjzfb);
        questionnaire.setQues7(pqBzmlx);
        questionnaire.setQues8(bsTszthxyl);
        questionnaire.setQues9(bsTnb);
        uploadMetadata(questionnaire, listener);
    }

    /**
     * Second stage of updateUserInfo for flag 0 and effective 1: sends the AccountInfo form after
     * the basic-info form. A failed first attempt is stored for retry, and a successful retry
     * deletes the stored copy.
     */
    private void uploadMainAccountInfo(final UserInfoBean infoBean, final HiUserInfo hiUserInfo, final boolean isFirst) {
        uploadMetadata(buildAccountInfo(infoBean), new UploadListener() {
            @Override
            public void onFailure(String message) {
                if (isFirst) {
                    saveUserInfoLocally(infoBean);
                }
                LogUtils.w(TAG, "上传主账号个人信息数据失败");
            }

            @Override
            public void onSuccess() {
                if (!isFirst) {
                    HiUserInfoStore.getInstance().delete(hiUserInfo);
                }
                LogUtils.i(TAG, "上传 主账号 个人信息数据成功");
            }
        });
    }

    /**
     * Stores the whole bean as JSON together with its study id, so that retryUploadUserInfo can
     * rebuild it later with USER_INFO_TYPE.
     */
    private void saveUserInfoLocally(UserInfoBean infoBean) {
        HiUserInfo hiUserInfo = new HiUserInfo();
        String json = GsonUtils.getGson().toJson(infoBean);
        hiUserInfo.setUserInfo(json);
        hiUserInfo.setUserStudyId(infoBean.getUserStudyId());
        HiUserInfoStore.getInstance().save(hiUserInfo);
    }

    /**
     * With flag 0 and effective 1, builds the SDK's basic-info record, which adds app version,
     * province and city. Any other combination falls back to the AccountInfo form. Sex 0 maps to
     * female and any other value to male.
     */
    private HiResearchBaseMetadata buildUserMetadata(UserInfoBean infoBean) {
        HiResearchBaseMetadata metadata;
        if (infoBean.getFlag() == 0 && infoBean.getEffective() == 1) {
            metadata = new HwUserBasicInfo();
            ((HwUserBasicInfo) metadata).setAge(infoBean.getAge());
            ((HwUserBasicInfo) metadata).setGender(infoBean.getSex() == 0 ? Gender.FEMALE : Gender.MALE);
            ((HwUserBasicInfo) metadata).setHeight(buildBodyHeight(infoBean));
            ((HwUserBasicInfo) metadata).setWeight(buildBodyWeight(infoBean));
            ((HwUserBasicInfo) metadata).setExternalid(infoBean.getAccountId());
            ((HwUserBasicInfo) metadata).setRegisterTime(String.valueOf(infoBean.getTime()));
            ((HwUserBasicInfo) metadata).setAppVersion("V" + SystemUtils.getVersionName(Utils.getApp()));
            ((HwUserBasicInfo) metadata).setProvince(infoBean.getProvince());
            ((HwUserBasicInfo) metadata).setCity(infoBean.getCity());
        } else {
            metadata = buildAccountInfo(infoBean);
        }
        return metadata;
    }

    /**
     * A null bean yields an empty AccountInfo rather than null. The account id fills both the
     * external and the unique id, and the effective value is sent as text, so effective 1 becomes
     * "1".
     */
    private AccountInfo buildAccountInfo(UserInfoBean infoBean) {
        AccountInfo accountInfo = new AccountInfo();
        LogUtils.w(TAG, "上传个人信息数据 getHiResearchBaseMetadata infoBean " + infoBean);
        if (infoBean != null) {
            accountInfo.setAge(infoBean.getAge());
            accountInfo.setGender(infoBean.getSex() == 0 ? Gender.FEMALE : Gender.MALE);
            accountInfo.setHeight(buildBodyHeight(infoBean));
            accountInfo.setWeight(buildBodyWeight(infoBean));
            accountInfo.setExternalid(infoBean.getAccountId());
            accountInfo.setUniqueid(infoBean.getAccountId());
            accountInfo.setRegisterTime(String.valueOf(infoBean.getTime()));
            accountInfo.setStatus(String.valueOf(infoBean.getEffective()));
        }
        return accountInfo;
    }

    /**
     * Height is taken as centimetres, so a stored 172 is sent as 172 cm.
     */
    private BodyHeight buildBodyHeight(UserInfoBean infoBean) {
        LengthUnitValue lengthUnitValue = new LengthUnitValue<>(infoBean.getHeight(), LengthUnit.CENTIMETER);
        return new BodyHeight.Builder(lengthUnitValue).build();
    }

    /**
     * Weight is taken as kilograms.
     */
    private BodyWeight buildBodyWeight(UserInfoBean infoBean) {
        MassUnitValue massUnitValue = new MassUnitValue<>(infoBean.getBodyweight(), MassUnit.KILOGRAM);
        return new BodyWeight.Builder(massUnitValue).build();
    }

    /**
     * First attempt for a finished detection, run on the shared executor so that parsing and
     * network work stay off the caller's thread.
     */
    public void postDetectOriginal(DetectOriginal detectOriginal) {
        LogUtils.i(TAG, " 上传原始数据 postDetectOriginal ");
        AsyncRunner.executor.execute(() -> uploadOriginalTask(detectOriginal));
    }

    /**
     * Stamps device, app version and study id onto the record, then starts the upload chain with
     * isFirst set, so a failure stores the record for uploadPending.
     */
    private void uploadOriginalTask(DetectOriginal detectOriginal) {
        fillDeviceInfo(detectOriginal);
        detectOriginal.setAppVersion("V" + SystemUtils.getVersionName(Utils.getApp()));
        detectOriginal.setDetectResult(detectOriginal.getDetectResult());
        detectOriginal.setUserStudyId(UserInfoManager.getInstance().getUserStudyId());
        uploadOtherData(detectOriginal, true);
    }

    /**
     * Entry point for detections that ended in an error; also runs on the shared executor.
     */
    public void postFailedDetectOriginal(DetectOriginal detectOriginal) {
        LogUtils.i(TAG, " 失败场景上传原始数据 postDetectOriginal ");
        AsyncRunner.executor.execute(() -> uploadFailedOriginalTask(detectOriginal));
    }

    /**
     * Same stamping as the normal path, then a single upload of error metadata with attachments.
     * The record is never stored for retry here.
     */
    private void uploadFailedOriginalTask(DetectOriginal detectOriginal) {
        fillDeviceInfo(detectOriginal);
        detectOriginal.setAppVersion("V" + SystemUtils.getVersionName(Utils.getApp()));
        detectOriginal.setUserStudyId(UserInfoManager.getInstance().getUserStudyId());
        uploadErrorData(detectOriginal);
    }

    /**
     * Starts the four retry passes. The first three hand each stored record to the executor and
     * return at once; only the filtered-data pass runs as a chain.
     */
    public void uploadPending() {
        uploadPendingOriginal();
        uploadPendingUserInfo();
        uploadPendingDeviceInfo();
        uploadPendingEcgFilter();
    }

    /**
     * A null result means nothing to retry. An empty list just logs size 0 and starts nothing.
     */
    private void uploadPendingDeviceInfo() {
        List<DeviceInfo> pendingList = DeviceInfoStore.getInstance().queryAll();
        if (pendingList == null) {
            LogUtils.i(TAG, "uploadDeviceInfo 无未上传设备信息数据");
            return;
        }
        LogUtils.i(TAG, "uploadDeviceInfo 有未上传设备信息数据 size " + pendingList.size());
        for (final DeviceInfo info : pendingList) {
            // Each record gets its own task and upload, so several may be in flight at once.
            AsyncRunner.executor.execute(() -> uploadDeviceInfoRecord(info));
        }
    }

    private void uploadDeviceInfoRecord(DeviceInfo info) {
        uploadDeviceInfo(info, false);
    }

    /**
     * A failed first attempt stores the device record; a successful retry deletes it. A null
     * record is logged and skipped without storing anything.
     */
    public void uploadDeviceInfo(final DeviceInfo deviceInfo, final boolean isFirst) {
        LogUtils.i(TAG, "uploadDeviceInfo 上传 设备信息 isFirst " + isFirst + " info " + deviceInfo);
        if (deviceInfo == null) {
            LogUtils.i(TAG, "uploadDeviceInfo 上传 设备信息 null");
            return;
        }
        DeviceInfoForHiResearch deviceInfoForHiResearch = toDeviceResearch(deviceInfo);
        uploadMetadata(deviceInfoForHiResearch, new UploadListener() {
            @Override
            public void onFailure(String message) {
                if (isFirst) {
                    DeviceInfoStore.getInstance().save(deviceInfo);
                }
                LogUtils.w(TAG, "上传设备信息数据失败");
            }

            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "上传设备信息数据成功");
                if (isFirst) {
                    return;
                }
                DeviceInfoStore.getInstance().delete(deviceInfo);
            }
        });
    }

    /**
     * Copies the five device fields; a null input yields an empty research record.
     */
    private DeviceInfoForHiResearch toDeviceResearch(DeviceInfo deviceInfo) {
        DeviceInfoForHiResearch deviceInfoForHiResearch = new DeviceInfoForHiResearch();
        if (deviceInfo != null) {
            deviceInfoForHiResearch.setDeviceVersion(deviceInfo.getDeviceVersion());
            deviceInfoForHiResearch.setDeviceName(deviceInfo.getDeviceName());
            deviceInfoForHiResearch.setDeviceid(deviceInfo.getDeviceId());
            deviceInfoForHiResearch.setDeviceType(deviceInfo.getDeviceType());
            deviceInfoForHiResearch.setRecordtime(deviceInfo.getRecordtime());
        }
        return deviceInfoForHiResearch;
    }

    private void uploadPendingUserInfo() {
        List<HiUserInfo> pendingInfoList = HiUserInfoStore.getInstance().queryAll();
        if (pendingInfoList == null) {
            LogUtils.i(TAG, "uploadUserBasicInfo 无未上传用户个人信息数据");
            return;
        }
        LogUtils.i(TAG, "uploadUserBasicInfo 有未上传用户个人信息数据 size " + pendingInfoList.size());
        for (final HiUserInfo info : pendingInfoList) {
            AsyncRunner.executor.execute(() -> uploadUserInfoRecord(info));
        }
    }

    private void uploadUserInfoRecord(HiUserInfo info) {
        retryUploadUserInfo(info);
    }

    /**
     * Rebuilds the bean from stored JSON. Gson returns null for null or empty text, in which case
     * updateUserInfo logs and returns and the stored row stays in place.
     */
    private void retryUploadUserInfo(HiUserInfo info) {
        String infoStr = info.getUserInfo();
        UserInfoBean infoBean = GsonUtils.getGson().fromJson(infoStr, USER_INFO_TYPE);
        updateUserInfo(infoBean, info, false);
    }

    /**
     * Only detection records not yet marked uploaded are retried, each on its own executor task.
     */
    private void uploadPendingOriginal() {
        List<DetectOriginal> pendingList = DetectOriginalStore.getInstance().queryNotUploaded();
        if (pendingList == null) {
            LogUtils.i(TAG, "uploadOriginal 无未上传原始数据");
            return;
        }
        LogUtils.i(TAG, "uploadOriginal 有未上传原始数据 size " + pendingList.size());
        for (final DetectOriginal original : pendingList) {
            AsyncRunner.executor.execute(() -> retryUploadOriginal(original));
        }
    }

    private void retryUploadOriginal(DetectOriginal original) {
        uploadOtherData(original, false);
    }

    /**
     * Runs the detection upload as a chain: summary, then acceleration, then PPG, then ECG. Each
     * stage starts the next one only from its success callback. Stages already done are skipped by
     * their markers: an empty detect result, or a negative start time.
     */
    private void uploadOtherData(final DetectOriginal inputStr, final boolean isFirst) {
        if (inputStr == null) {
            LogUtils.i(TAG, "uploadOtherData inputStr == null ");
            return;
        }
        // Records that still carry inline ECG data are deleted without upload.
        if (!TextUtils.isEmpty(inputStr.getEcgData())) {
            LogUtils.i(TAG, "uploadOtherData 老版本原始数据不再上传 ");
            DetectOriginalStore.getInstance().delete(inputStr);
            return;
        }
        // An empty detect result means there is no summary to send, or it was cleared after an
        // earlier success, so the chain begins at acceleration.
        if (TextUtils.isEmpty(inputStr.getDetectResult())) {
            uploadAccData(inputStr, isFirst);
            return;
        }
        DetectOtherForHiResearch other = buildOtherResearch(inputStr);
        LogUtils.i(TAG, "上传原始数据 uploadOtherData other ");
        uploadMetadata(other, new UploadListener() {
            @Override
            public void onFailure(String message) {
                saveOriginalIfFirst(isFirst, inputStr);
                LogUtils.w(TAG, "上传原始数据 失败 uploadOtherData");
            }

            @Override
            public void onSuccess() {
                // Clearing the result marks the summary stage as done on this record, so a later
                // pass over the same object skips it.
                inputStr.setDetectResult("");
                uploadAccData(inputStr, isFirst);
                LogUtils.i(TAG, "上传原始数据 成功 uploadOtherData");
            }
        });
    }

    /**
     * Builds one error record that carries the acceleration, ECG and PPG attachments together and
     * sends it as a one-element list. Either outcome is only logged.
     */
    private void uploadErrorData(DetectOriginal inputStr) {
        if (inputStr == null) {
            LogUtils.i(TAG, "uploadErrorData inputStr == null ");
            return;
        }
        if (!TextUtils.isEmpty(inputStr.getEcgData())) {
            LogUtils.i(TAG, "uploadErrorData 老版本原始数据不再上传 ");
            DetectOriginalStore.getInstance().delete(inputStr);
            return;
        }

        // The build step may delete the stored detection record as a side effect; see
        // buildAccelerationData and buildEcgData.
        DetectErrorForHiResearch errorHr = buildErrorResearch(inputStr);
        String groupId = errorHr.getGroupid();
        LogUtils.i(TAG, String.format("上传原始数据(%s) uploadErrorData : %s", groupId, errorHr.toString()));
        uploadMetadataWithAttachment(errorHr, new UploadListener() {
            @Override
            public void onFailure(String message) {
                LogUtils.w(TAG, "上传原始数据 失败 uploadErrorData");
            }

            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "上传原始数据 成功 uploadErrorData");
            }
        });
    }

    /**
     * Copies device and hand fields, parses the stored history JSON into a float array, and adds
     * the summary result. The record time is the ECG start time and the group id links it to the
     * attachment uploads.
     */
    private DetectOtherForHiResearch buildOtherResearch(DetectOriginal original) {
        DetectOtherForHiResearch other = new DetectOtherForHiResearch();
        other.setAppVersion(original.getAppVersion());
        other.setDeviceVersion(original.getDeviceVersion());
        other.setDeviceName(original.getDeviceName());
        other.setDeviceid(original.getDeviceId());
        other.setDeviceType(original.getDeviceType());
        other.setHand(original.getHand());
        other.setPreVelocity(original.getPreVelocity());
        String historyStr = original.getHistory();
        LogUtils.i(TAG, " buildDetectOther history " + historyStr);
        if (!TextUtils.isEmpty(historyStr)) {
            List<Float> tmpList = GsonUtils.getGson().fromJson(historyStr, FLOAT_LIST_TYPE);
            float[] history = toFloatArray(tmpList);
            LogUtils.i(TAG, " buildDetectOther floats1 " + Arrays.toString(history));
            if (history != null) {
                other.setHistory(history);
            }
        }
        // A non-numeric or null code makes parseInt throw NumberFormatException, so it falls back
        // to 0. For example, "12" becomes 12 and "E1" becomes 0.
        int errorCode = 0;
        try {
            errorCode = Integer.parseInt(original.getErrorCode());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        other.setErrorCode(errorCode);
        applyDetectResult(original, other);
        other.setRecordtime(original.getEcgStartTime());
        other.setGroupid(original.getGroupId());

        return other;
    }

    /**
     * Age, sex, height and weight come from the current user profile held by UserInfoManager, not
     * from the record, while the external id comes from the record's account id.
     */
    private DetectErrorForHiResearch buildErrorResearch(DetectOriginal original) {
        DetectErrorForHiResearch error = new DetectErrorForHiResearch();
        error.setAppVersion(original.getAppVersion());
        error.setDeviceVersion(original.getDeviceVersion());
        error.setDeviceName(original.getDeviceName());
        error.setDeviceid(original.getDeviceId());
        error.setDeviceType(original.getDeviceType());
        error.setHand(original.getHand());
        int errorCode = 0;
        try {
            errorCode = Integer.parseInt(original.getErrorCode());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        error.setErrorCode(errorCode);
        UserInfoBean infoBean = UserInfoManager.getInstance().getUserInfo();
        error.setAge(infoBean.getAge());
        error.setGender(infoBean.getSex() == 0 ? Gender.FEMALE : Gender.MALE);
        error.setBodyheight(buildBodyHeight(infoBean));
        error.setBodyweight(buildBodyWeight(infoBean));
        error.setExternalid(original.getAccountId());
        error.setRecordtime(original.getEcgStartTime());

        error.setGroupid(original.getGroupId());
        // Each helper returns a file path or an empty string, so a missing stream leaves that
        // attachment empty instead of failing the record.
        String acc = buildAccelerationData(original);
        error.setAcceleration(acc);
        String ecg = buildEcgData(original);
        error.setEcg(ecg);
        String ppg = buildPpgData(original);
        error.setPpg(ppg);
        return error;
    }

    /**
     * Returns the path of the acceleration file built from the stored samples. Empty acceleration
     * data deletes the stored record and returns an empty string; a negative acceleration start
     * time skips the file.
     */
    private String buildAccelerationData(DetectOriginal original) {
        if (TextUtils.isEmpty(original.getAccData())) {
            LogUtils.i(TAG, "uploadAcc 没有数据 ");
            DetectOriginalStore.getInstance().delete(original);
            return "";
        }
        String rawDataList = original.getAccData();
        List<RawData> accData = GsonUtils.getGson().fromJson(rawDataList, RAW_DATA_LIST_TYPE);
        if (original.getAccStartTime() < 0) {
            return "";
        }
        AccDataForHiResearch dataHR = OriginalDataFiles.buildAccFile(accData, original);

        LogUtils.i(TAG, "解析原始数据 uploadAcc dataHR ");
        if (dataHR == null) {
            return "";
        }
        return dataHR.getAcceleration();
    }

    /**
     * A negative ECG start time deletes the stored record before returning an empty string.
     */
    private String buildEcgData(DetectOriginal original) {
        if (original.getEcgStartTime() < 0) {
            DetectOriginalStore.getInstance().delete(original);
            return "";
        }
        String rawDataList = original.getAccData();
        List<RawData> ecgData = GsonUtils.getGson().fromJson(rawDataList, RAW_DATA_LIST_TYPE);
        EcgDataForHiResearch dataHR = OriginalDataFiles.buildEcgFile(ecgData, original);
        LogUtils.i(TAG, "上传原始数据 uploadEcg dataHR ");
        if (dataHR == null) {
            return "";
        }
        return dataHR.getEcg();
    }

    /**
     * A negative PPG start time returns an empty string without touching the store.
     */
    private String buildPpgData(DetectOriginal original) {
        if (original.getPpgStartTime() < 0) {
            return "";
        }
        String rawDataList = original.getAccData();
        List<RawData> ppgData = GsonUtils.getGson().fromJson(rawDataList, RAW_DATA_LIST_TYPE);
        PpgDataForHiResearch dataHR = OriginalDataFiles.buildPpgFile(ppgData, original);
        LogUtils.i(TAG, "上传原始数据 uploadPpg dataHR ");
        if (dataHR == null) {
            return "";
        }
        return dataHR.getPpg();
    }

    /**
     * Unboxes the list element by element; null or empty input returns null so the caller skips
     * setHistory. For example, [1.0, 2.5] becomes {1.0f, 2.5f}.
     */
    private float[] toFloatArray(List<Float> floatList) {
        if (floatList != null && floatList.size() > 0) {
            int len = floatList.size();
            float[] floats = new float[len];
            for (int i = 0; i < len; ++i) {
                floats[i] = floatList.get(i);
            }
            return floats;
        }
        return null;
    }

    /**
     * Copies the parsed summary fields onto the research record. If the JSON parses to null, the
     * summary fields stay unset.
     */
    private void applyDetectResult(DetectOriginal original, DetectOtherForHiResearch other) {
        String json = original.getDetectResult();
        DetectResult detectResult = GsonUtils.getGson().fromJson(json, DetectResult.class);
        if (detectResult != null) {
            other.setAdvise(detectResult.getAdvise());
            other.setAge(detectResult.getAge());
            other.setDetectresult(ArterialStiffnessResult.getArterialStiffness(detectResult.getType()));
            other.setGender(detectResult.getGender());
            other.setBodyheight(detectResult.getBodyHeight());
            other.setBodyweight(detectResult.getBodyWeight());
            // Pulse is wrapped as beats per minute, so a pulse of 72 is sent as 72 bpm.
            HeartRateUnitValue heartRateUnitValue = new HeartRateUnitValue<>(Integer.valueOf(detectResult.getPulse()), HeartRateUnit.BEATS_PER_MINUTE);
            HeartRate heartRate = new HeartRate.Builder(heartRateUnitValue).build();
            other.setHeartrate(heartRate);
            other.setVelocity(detectResult.getVelocity());
            other.setExternalid(original.getAccountId());
            LogUtils.i(TAG, " convertData getAccountId " + detectResult.getAccountId());
        }
    }

    /**
     * Copies the connected device's version, name, identifier and model onto the record. With no
     * connected device, the existing fields are left as they are. An empty version is sent as "无".
     */
    private void fillDeviceInfo(DetectOriginal original) {
        BltDevice connectedDevice = BltDeviceManager.getInstance().getConnectedDevice();
        if (connectedDevice == null) {
            LogUtils.i(TAG, "有异常,没获取到设备");
            return;
        }
        String version = connectedDevice.getVersion();
        original.setDeviceVersion(TextUtils.isEmpty(version) ? "无" : version);
        original.setDeviceName(connectedDevice.getDeviceName());
        original.setDeviceId(connectedDevice.getDeviceIdentify());
        original.setDeviceType(connectedDevice.getModel());
    }

    /**
     * Acceleration stage. Empty data deletes the record and ends the chain. A negative start time
     * passes straight on to PPG. A null file result ends the chain with no callback and nothing
     * stored.
     */
    private void uploadAccData(final DetectOriginal inputStr, final boolean isFirst) {
        if (TextUtils.isEmpty(inputStr.getAccData())) {
            LogUtils.i(TAG, "uploadAcc 没有数据 ");
            DetectOriginalStore.getInstance().delete(inputStr);
            return;
        }
        String rawDataList = inputStr.getAccData();
        // The samples parsed here are handed on unchanged to the PPG and ECG stages.
        final List<RawData> accData = GsonUtils.getGson().fromJson(rawDataList, RAW_DATA_LIST_TYPE);
        if (inputStr.getAccStartTime() < 0) {
            uploadPpgData(inputStr, accData, isFirst);
            return;
        }
        final AccDataForHiResearch dataHR = OriginalDataFiles.buildAccFile(accData, inputStr);

        LogUtils.i(TAG, "上传原始数据 uploadAcc dataHR ");
        if (dataHR == null) {
            return;
        }
        // The temporary file is deleted on both outcomes. On failure the chain stops and the start
        // time stays set, so the stage runs again on the next retry.
        uploadMetadataAsync(dataHR, new UploadListener() {
            @Override
            public void onFailure(String message) {
                FileDeleteUtil.delete(new File(dataHR.getAcceleration()));
                LogUtils.w(TAG, "上传原始数据 失败 uploadAcc");
            }

            @Override
            public void onSuccess() {
                FileDeleteUtil.delete(new File(dataHR.getAcceleration()));
                // Setting -1 marks acceleration as sent so a later pass skips it.
                inputStr.setAccStartTime(-1);
                uploadPpgData(inputStr, accData, isFirst);
                LogUtils.i(TAG, "上传原始数据 成功 uploadAcc");
            }
        });
    }

    /**
     * Final stage of the chain. A negative ECG start time means nothing is left to send: a retry
     * then removes the stored record, while a first attempt just returns.
     */
    private void uploadEcgData(final DetectOriginal inputStr, final List<RawData> ecgData, final boolean isFirst) {
        if (inputStr.getEcgStartTime() < 0) {
            if (!isFirst) {
                DetectOriginalStore.getInstance().delete(inputStr);
            }
            return;
        }
        final EcgDataForHiResearch dataHR = OriginalDataFiles.buildEcgFile(ecgData, inputStr);
        LogUtils.i(TAG, "上传原始数据 uploadEcg dataHR ");
        if (dataHR == null) {
            return;
        }
        uploadMetadataAsync(dataHR, new UploadListener() {
            @Override
            public void onFailure(String message) {
                FileDeleteUtil.delete(new File(dataHR.getEcg()));
                LogUtils.w(TAG, "上传原始数据 失败 uploadEcg");
            }

            @Override
            public void onSuccess() {
                FileDeleteUtil.delete(new File(dataHR.getEcg()));
                // Marks the record as uploaded. On a retry the stored copy is also deleted, which
                // ends its retries.
                inputStr.setEcgStartTime(-1);
                inputStr.setIsUpload(1);
                if (!isFirst) {
                    DetectOriginalStore.getInstance().delete(inputStr);
                }
                LogUtils.i(TAG, "上传原始数据 成功 uploadEcg");
            }
        });
    }

    /**
     * PPG stage. A negative start time goes straight to ECG; a successful send marks PPG as done
     * with -1 and then moves on to ECG.
     */
    private void uploadPpgData(final DetectOriginal inputStr, final List<RawData> ecgData, final boolean isFirst) {
        if (inputStr.getPpgStartTime() < 0) {
            uploadEcgData(inputStr, ecgData, isFirst);
            return;
        }
        final PpgDataForHiResearch dataHR = OriginalDataFiles.buildPpgFile(ecgData, inputStr);
        LogUtils.i(TAG, "上传原始数据 uploadPpg dataHR ");
        if (dataHR == null) {
            return;
        }
        uploadMetadataAsync(dataHR, new UploadListener() {
            @Override
            public void onFailure(String message) {
                // The file is removed even on failure, because a retry rebuilds it from the stored
                // samples.
                FileDeleteUtil.delete(new File(dataHR.getPpg()));
                LogUtils.w(TAG, "上传原始数据 失败 uploadPpg");
            }

            @Override
            public void onSuccess() {
                FileDeleteUtil.delete(new File(dataHR.getPpg()));
                inputStr.setPpgStartTime(-1);
                uploadEcgData(inputStr, ecgData, isFirst);
                LogUtils.i(TAG, "上传原始数据 成功 uploadPpg");
            }
        });
    }

    // 首次上传失败时保存到本地，之后重新上传
    private void saveOriginalIfFirst(boolean isFirst, DetectOriginal inputStr) {
        if (isFirst) {
            DetectOriginalStore.getInstance().save(inputStr);
        }
    }

    /**
     * Sends one record with the provider's basic upload. An object that is not a base metadata
     * instance is dropped silently and its listener is never called.
     */
    private void uploadMetadata(Object data, UploadListener listener) {
        if (data instanceof HiResearchBaseMetadata) {
            HiResearchBaseMetadata metadata = (HiResearchBaseMetadata) data;
            if (bridgeDataProvider == null) {
                bridgeDataProvider = BridgeManager2.
                        getInstance(AppConfig.APP_ID).
                        getBridgeDataProvider();
            }
            // No scheduler is set, so the callbacks run on whatever thread the SDK's observable
            // emits on.
            bridgeDataProvider.upload(metadata, null).subscribe(r -> onUploadResponse(listener, r), e -> onUploadError(listener, e));
        }
    }

    /**
     * A response whose success flag is false goes to onFailure with the response text.
     */
    private static void onUploadResponse(UploadListener listener, HttpMessageResponse resp) throws Exception {
        if (resp.getSuccess()) {
            listener.onSuccess();
            LogUtils.i(TAG, "upload 上传数据成功 resp ");
        } else {
            listener.onFailure(resp.toString());
            LogUtils.e(TAG, "upload 上传数据失败 resp " + resp.toString());
        }
    }

    /**
     * A transport or parse error goes to onFailure with the exception message, which may be null.
     */
    private static void onUploadError(UploadListener listener, Throwable err) throws Exception {
        listener.onFailure(err.getMessage());
        LogUtils.e(TAG, "upload 上传数据到HiResearch异常 err " + err.getMessage());
    }

    /**
     * Wraps the single record in a one-element list for the list form of the attachment upload,
     * used only by uploadErrorData.
     */
    private void uploadMetadataWithAttachment(Object data, UploadListener listener) {
        if (data instanceof HiResearchBaseMetadata) {
            HiResearchBaseMetadata metadata = (HiResearchBaseMetadata) data;
            if (bridgeDataProvider == null) {
                bridgeDataProvider = BridgeManager2.
                        getInstance(AppConfig.APP_ID).
                        getBridgeDataProvider();
            }
            List<HiResearchBaseMetadata> dataList = new ArrayList<>();
            dataList.add(metadata);
            bridgeDataProvider.uploadWithAttachment(dataList).subscribe(r -> onListUploadResponse(listener, r), e -> onListUploadError(listener, e));
        }
    }

    private static void onListUploadResponse(UploadListener listener, HttpMessageResponse resp) throws Exception {
        if (resp.getSuccess()) {
            listener.onSuccess();
            LogUtils.i(TAG, "upload 上传数据成功 resp ");
        } else {
            listener.onFailure(resp.toString());
            LogUtils.e(TAG, "upload 上传数据失败 resp " + resp.toString());
        }
    }

    private static void onListUploadError(UploadListener listener, Throwable err) throws Exception {
        listener.onFailure(err.getMessage());
        LogUtils.e(TAG, "upload 上传数据到HiResearch异常 err " + err.getMessage());
    }

    /**
     * Attachment upload with both subscription and observation on the io scheduler, so listener
     * callbacks, including the chain's next stage, run on an io thread.
     */
    private void uploadMetadataAsync(Object data, UploadListener listener) {
        if (data instanceof HiResearchBaseMetadata) {
            HiResearchBaseMetadata metadata = (HiResearchBaseMetadata) data;
            if (bridgeDataProvider == null) {
                bridgeDataProvider = BridgeManager2.
                        getInstance(AppConfig.APP_ID).
                        getBridgeDataProvider();
            }
            bridgeDataProvider.uploadWithAttachment(metadata, null, true).
                    observeOn(io.reactivex.schedulers.Schedulers.io()).
                    subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                    subscribe(r -> onAttachmentUploadResponse(listener, r), e -> onAttachmentUploadError(listener, e));
        }
    }

    /**
     * Same success test as onUploadResponse, for the attachment path.
     */
    private static void onAttachmentUploadResponse(UploadListener listener, HttpMessageResponse resp) throws Exception {
        if (resp.getSuccess()) {
            listener.onSuccess();
            LogUtils.i(TAG, "upload uploadWithAttachment 上传数据成功 resp ");
        } else {
            listener.onFailure(resp.toString());
            LogUtils.e(TAG, "upload 上传数据失败 resp " + resp.toString());
        }
    }

    private static void onAttachmentUploadError(UploadListener listener, Throwable err) throws Exception {
        listener.onFailure(err.getMessage());
        LogUtils.e(TAG, "upload 上传数据到HiResearch异常 err " + err.getMessage());
    }

    // 以下为上传滤波结果数据
    public void uploadPendingEcgFilter() {
        // A call made while a pass is running returns at once; the running pass covers it.
        if (isUploading()) {
            LogUtils.i(TAG, "正在上传ECG滤波数据");
            return;
        }
        LogUtils.i(TAG, "开始上传ECG滤波数据 ");
        setUploading(true);
        queryUnuploadedEcg();
    }

    private void queryUnuploadedEcg() {
        LogUtils.i(TAG, "本地查询未上传ECG滤波数据 getNotUploadData");
        // Asks the store, asynchronously, for up to 10 unsent ECG beans. An empty result or an
        // error moves straight on to the PPG query, so the pass always reaches PPG.
        EcgStore.getInstance().queryNotUploadedAsync(10, new DataCallback<List<EcgBean>>() {
            @Override
            public void onSuccess(List<EcgBean> list) {
                if (list == null || list.size() == 0) {
                    LogUtils.i(TAG, "没有要上传的ecg检测结果数据 list " + list);
                    queryUnuploadedPpg();
                } else {
                    LogUtils.i(TAG, "有未上传ECG滤波数据 getNotUploadData list " + list.size());
                    // The batch is started on the shared executor, not on the store's callback
                    // thread.
                    AsyncRunner.executor.execute(() -> startUpload(list));
                }
            }

            // Stores the batch in the shared field before starting, because finishEcgFilter reads
            // that field to detect the end of the batch.
            private void startUpload(List<EcgBean> list) {
                ecgFilterDatas = list;
                uploadEcgFilterData();
            }

            @Override
            public void onError(Throwable tr) {
                LogUtils.i(TAG, "获取未上传ecg滤波数据失败，" + tr.getMessage());
                queryUnuploadedPpg();
                tr.printStackTrace();
            }
        });
    }

    private void queryUnuploadedPpg() {
        LogUtils.i(TAG, "本地查询未上传PPG滤波数据 getNotUploadData");
        // Same query for up to 10 PPG beans. Nothing found, or an error, clears the uploading flag
        // and ends the pass.
        PpgStore.getInstance().queryNotUploadedAsync(10, new DataCallback<List<PpgBean>>() {
            @Override
            public void onSuccess(List<PpgBean> list) {
                if (list == null || list.size() == 0) {
                    LogUtils.i(TAG, "没有要上传的ppg检测结果数据 list " + list);
                    setUploading(false);
                } else {
                    LogUtils.i(TAG, "有未上传PPG滤波数据 getNotUploadData list " + list.size());
                    AsyncRunner.executor.execute(() -> startUpload(list));
                }
            }

            private void startUpload(List<PpgBean> list) {
                ppgFilterDatas = list;
                uploadPpgFilterData();
            }

            @Override
            public void onError(Throwable tr) {
                LogUtils.i(TAG, "获取未上传数据失败，" + tr.getMessage());
                setUploading(false);
                tr.printStackTrace();
            }
        });
    }

    /**
     * Starts an upload for every bean in the batch at once. An empty or missing batch goes on to
     * the PPG uploads.
     */
    private void uploadEcgFilterData() {
        LogUtils.i(TAG, "上传ECG滤波数据 uploadFilterData ");
        if (ecgFilterDatas == null || ecgFilterDatas.isEmpty()) {
            LogUtils.i(TAG, "上传ECG滤波数据 mEcgFilterDatas == null " + (ecgFilterDatas == null));
            uploadPpgFilterData();
            return;
        }
        for (EcgBean ecgBean : ecgFilterDatas) {
            // indexOf gives the first position whose bean is equal, so for a batch of three the
            // positions are 0, 1 and 2, and the callback for position 2 ends the batch.
            uploadEcgFilter(ecgBean, ecgFilterDatas.indexOf(ecgBean));
        }
    }

    /**
     * When the metadata or the provider is missing, it still reports its position, so the batch
     * can end even if this record is never sent.
     */
    private void uploadEcgFilter(EcgBean ecgBean, final int index) {
        final HiResearchBaseMetadata ecgFilterDataHR = buildEcgMetadata(ecgBean);

        LogUtils.i(TAG, "上传ECG滤波数据 uploadFilterData ecgFilterDataHR ");
        if (ecgFilterDataHR == null) {
            finishEcgFilter(index);
            return;
        }
        final BridgeDataProvider bridgeDataProvider = getBridgeDataProvider();
        LogUtils.i(TAG, "上传ECG滤波数据 uploadFilterData bridgeDataProvider ");
        if (bridgeDataProvider == null) {
            finishEcgFilter(index);
            return;
        }
        bridgeDataProvider.uploadWithAttachment(ecgFilterDataHR, null, true).
                observeOn(io.reactivex.schedulers.Schedulers.io()).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                subscribe(r -> onEcgFilterUploaded(ecgFilterDataHR, ecgBean, index, r),
                        e -> onEcgFilterUploadError(ecgFilterDataHR, index, e));
    }

    /**
     * The temporary file is deleted whatever the server answered. Only a success marks the bean
     * uploaded and saves it, so the next store query no longer returns it.
     */
    private void onEcgFilterUploaded(HiResearchBaseMetadata ecgFilterDataHR, EcgBean ecgBean, int index, HttpMessageResponse resp) throws Exception {
        LogUtils.i(TAG, "上传ECG滤波数据成功 uploadFilterData");
        deleteEcgFile(ecgFilterDataHR);
        if (resp.getSuccess()) {
            ecgBean.setIsupload(true);
            EcgStore.getInstance().save(ecgBean);
            LogUtils.i(TAG, "上传ECG滤波数据成功，ecg time:" + ecgFilterDataHR.getRecordtime());
        } else {
            LogUtils.w(TAG, "上传ECG滤波数据失败，ecg time:" + ecgFilterDataHR.getRecordtime());
            Log.d(TAG, "上传ECG滤波数据失败，" + GsonUtils.getGson().toJson(resp));
        }
        finishEcgFilter(index);
    }

    /**
     * An error leaves the bean unsent, so the next pass picks it up again.
     */
    private void onEcgFilterUploadError(HiResearchBaseMetadata ecgFilterDataHR, int index, Throwable err) throws Exception {
        deleteEcgFile(ecgFilterDataHR);
        LogUtils.w(TAG, "上传ECG滤波数据失败，ecg time:" + ecgFilterDataHR.getRecordtime() + ", " + Log.getStackTraceString(err));
        finishEcgFilter(index);
    }

    /**
     * The last position ends the batch and moves on to PPG, also when its record could not be sent.
     */
    private void finishEcgFilter(int index) {
        if (ecgFilterDatas != null && index == ecgFilterDatas.size() - 1) {
            ecgFilterDatas = null;
            queryUnuploadedPpg();
        }
    }

    /**
     * Release builds send the release record type and other builds the filter-data type; the query
     * side picks its type name and response class by the same flag.
     */
    private HiResearchBaseMetadata buildEcgMetadata(EcgBean ecgBean) {
        return isReleaseBuild() ? EcgFilterDataReleaseHR.createEcgFilterDataHR(ecgBean) :
                EcgFilterDataHR.createEcgFilterDataHR(ecgBean);
    }

    /**
     * Picks the file-path getter by concrete type; any other type deletes nothing.
     */
    private void deleteEcgFile(HiResearchBaseMetadata ecgFilterDataHR) {
        if (ecgFilterDataHR instanceof EcgFilterDataReleaseHR) {
            FileDeleteUtil.delete(new File(((EcgFilterDataReleaseHR) ecgFilterDataHR).getEcg()));
        } else if (ecgFilterDataHR instanceof EcgFilterDataHR) {
            FileDeleteUtil.delete(new File(((EcgFilterDataHR) ecgFilterDataHR).getEcgFilterData()));
        }
    }

    /**
     * An empty or missing PPG batch clears the uploading flag, since PPG is the last stage of the
     * pass.
     */
    private void uploadPpgFilterData() {
        LogUtils.i(TAG, "上传PPG滤波数据 uploadFilterData ");
        if (ppgFilterDatas == null || ppgFilterDatas.isEmpty()) {
            setUploading(false);
            LogUtils.i(TAG, "上传PPG滤波数据 mPpgFilterDatas == null " + (ppgFilterDatas == null));
            return;
        }
        for (PpgBean ppgBean : ppgFilterDatas) {
            uploadPpgFilter(ppgBean, ppgFilterDatas.indexOf(ppgBean));
        }
    }

    /**
     * Mirrors uploadEcgFilter for PPG beans, reporting its position on every exit path.
     */
    private void uploadPpgFilter(PpgBean ppgBean, final int index) {
        final HiResearchBaseMetadata ppgFilterDataHR = buildPpgMetadata(ppgBean);

        LogUtils.i(TAG, "上传PPG滤波数据 uploadFilterData ppgFilterDataHR ");
        if (ppgFilterDataHR == null) {
            finishPpgFilter(index);
            return;
        }
        final BridgeDataProvider bridgeDataProvider = getBridgeDataProvider();
        LogUtils.i(TAG, "上传PPG滤波数据 uploadFilterData bridgeDataProvider ");
        if (bridgeDataProvider == null) {
            finishPpgFilter(index);
            return;
        }
        bridgeDataProvider.uploadWithAttachment(ppgFilterDataHR, null, true).
                observeOn(io.reactivex.schedulers.Schedulers.io()).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                subscribe(r -> onPpgFilterUploaded(ppgFilterDataHR, ppgBean, index, r),
                        e -> onPpgFilterUploadError(ppgFilterDataHR, index, e));
    }

    /**
     * Success marks and saves the bean; on either answer the file is removed and the position is
     * reported.
     */
    private void onPpgFilterUploaded(HiResearchBaseMetadata ppgFilterDataHR, PpgBean ppgBean, int index, HttpMessageResponse resp) throws Exception {
        LogUtils.i(TAG, "上传PPG滤波数据成功 uploadFilterData");
        deletePpgFile(ppgFilterDataHR);
        if (resp.getSuccess()) {
            ppgBean.setIsupload(true);
            PpgStore.getInstance().save(ppgBean);
            LogUtils.i(TAG, "上传PPG滤波数据成功，ppg time:" + ppgFilterDataHR.getRecordtime());
        } else {
            LogUtils.w(TAG, "上传PPG滤波数据失败，ppg time:" + ppgFilterDataHR.getRecordtime());
        }
        finishPpgFilter(index);
    }

    /**
     * Error path: the file is removed and the bean stays unsent for the next pass.
     */
    private void onPpgFilterUploadError(HiResearchBaseMetadata ppgFilterDataHR, int index, Throwable err) throws Exception {
        deletePpgFile(ppgFilterDataHR);
        LogUtils.w(TAG, "上传PPG滤波数据失败，ppg time:" + ppgFilterDataHR.getRecordtime() + ", " + Log.getStackTraceString(err));
        finishPpgFilter(index);
    }

    /**
     * The last position ends the batch and the run, also when its record could not be sent.
     */
    private void finishPpgFilter(int index) {
        if (ppgFilterDatas != null && index == ppgFilterDatas.size() - 1) {
            ppgFilterDatas = null;
            setUploading(false);
        }
    }

    /**
     * The build-type flag selects between the two PPG record types.
     */
    private HiResearchBaseMetadata buildPpgMetadata(PpgBean ppgBean) {
        return isReleaseBuild() ? PpgFilterDataReleaseHR.createPpgFilterDataHR(ppgBean) :
                PpgFilterDataHR.createPpgFilterDataHR(ppgBean);
    }

    /**
     * PPG counterpart of deleteEcgFile.
     */
    private void deletePpgFile(HiResearchBaseMetadata ppgFilterDataHR) {
        if (ppgFilterDataHR instanceof PpgFilterDataReleaseHR) {
            FileDeleteUtil.delete(new File(((PpgFilterDataReleaseHR) ppgFilterDataHR).getPpg()));
        } else if (ppgFilterDataHR instanceof PpgFilterDataHR) {
            FileDeleteUtil.delete(new File(((PpgFilterDataHR) ppgFilterDataHR).getPpgFilterData()));
        }
    }

    /**
     * Both accessors lock on this instance, so the flag is read and written under the same
     * monitor.
     */
    private synchronized void setUploading(boolean uploading) {
        LogUtils.i(TAG, "setUploading:" + uploading);
        this.uploading = uploading;
    }

    private synchronized boolean isUploading() {
        return uploading;
    }

    /**
     * Looks up ECG filtered data for one exact record time. Without a session token it reports a
     * 401 "no session" error through onFailure and sends no request.
     */
    public void queryEcgFilterData(long time, EcgCallback callback) {
        LogUtils.i(TAG, "开始从hiresearch查询ecg滤波数据, time:" + time);
        String token = getSessionToken();
        if (token == null) {
            callback.onFailure(new ErrorMsg(401, "no session"));
            return;
        }

        Map<String, Object> params = buildEcgQueryParams(time);
        fetchEcgFilterPage(time, params, token, callback);
    }

    /**
     * PPG version of the query. It reports through the callback's onPpgSuccess and onPpgFailure
     * methods.
     */
    public void queryPpgFilterData(long time, EcgCallback callback) {
        LogUtils.i(TAG, "开始从hiresearch查询ecg滤波数据, time:" + time);
        String token = getSessionToken();
        if (token == null) {
            callback.onPpgFailure(new ErrorMsg(401, "no session"));
            return;
        }

        Map<String, Object> params = buildPpgQueryParams(time);
        fetchPpgFilterPage(time, params, token, callback);
    }

    /**
     * Returns null when the provider, the session or the token is missing; each case logs which
     * link was absent.
     */
    private String getSessionToken() {
        AuthenticationProvider provider = getAuthenticationProvider();
        if (provider == null) {
            LogUtils.i(TAG, "provider == null");
            return null;
        }
        UserSessionInfo sessionInfo = provider.getUserSessionInfo();
        if (sessionInfo == null) {
            LogUtils.i(TAG, "sessionInfo == null");
            return null;
        }
        String token = sessionInfo.getSessionToken();
        if (token == null) {
            LogUtils.i(TAG, "token == null");
            return null;
        }
        return token;
    }

    /**
     * The day is formatted in the GMT+08:00 zone. For example, 23:30 UTC falls on the next day
     * there (07:30). The page size of 5 matches the full-page test in handleEcgFilterPage.
     */
    private Map<String, Object> buildEcgQueryParams(long time) {
        String day = DateFormatUtil.formatTime(time, "yyyy-MM-dd", "GMT+08:00");

        Map<String, Object> params = new HashMap<>(0);
        if (isReleaseBuild()) {
            params.put("type", "ECG");
        } else {
            params.put("type", "ecg_filter_data");
        }
        params.put("date", day);
        params.put("pageSize", new Integer(5));
        return params;
    }

    /**
     * Same parameters as the ECG query, with the PPG type name.
     */
    private Map<String, Object> buildPpgQueryParams(long time) {
        String day = DateFormatUtil.formatTime(time, "yyyy-MM-dd", "GMT+08:00");

        Map<String, Object> params = new HashMap<>(0);
        if (isReleaseBuild()) {
            params.put("type", "PPG");
        } else {
            params.put("type", "ppg_filter_data");
        }
        params.put("date", day);
        params.put("pageSize", new Integer(5));
        return params;
    }

    /**
     * Requests one page. On success it stores the returned cursor in the shared params map and
     * hands the page to handleEcgFilterPage, which may call this method again with the updated
     * map.
     */
    private void fetchEcgFilterPage(long time, final Map<String, Object> params, final String token, EcgCallback callback) {
        LogUtils.i(TAG, "从hiresearch查询ecg滤波数据成功 queryFilterDataFromHiresearch ");
        ApiClient.getInstance().request(STUDY_DATA_URL, token, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String resp) {
                LogUtils.i(TAG, "从hiresearch查询ecg滤波数据成功, day:");
                LogUtils.d(TAG, "从hiresearch查询ecg滤波数据成功, len: ");
                // An empty body ends the search with an empty result.
                if (!TextUtils.isEmpty(resp)) {
                    List<EcgFilterDataHR> ecgFilterDataList = parseEcgFilterResp(resp);
                    String cursor = parseCursor(resp);
                    LogUtils.i(TAG, "从hiresearch查询ecg滤波数据成功, size: " + ecgFilterDataList.size());
                    LogUtils.d(TAG, "从hiresearch查询ecg滤波数据成功, cursor: ");
                    // The first request has no cursor key. Later ones send the cursor from the
                    // previous page, or an empty string when the body had none.
                    params.put("cursor", cursor);
                    handleEcgFilterPage(time, params, token, ecgFilterDataList, callback);
                } else {
                    callback.onSuccess(new ArrayList<>(0));
                }
            }

            @Override
            public void onFailure(ErrorMsg errMsg) {
                LogUtils.w(TAG, "从hiresearch查询ecg滤波数据失败，" + GsonUtils.getGson().toJson(errMsg));
                callback.onFailure(errMsg);
            }
        });
    }

    /**
     * Release and other builds get differently shaped bodies; both are converted to a list of
     * EcgFilterDataHR.
     */
    private List<EcgFilterDataHR> parseEcgFilterResp(String resp) {
        if (isReleaseBuild()) {
            EcgFilterDataHRReleaseResp release = GsonUtils.getGson().fromJson(resp, EcgFilterDataHRReleaseResp.class);
            return release.getEcgFilterDataHRs();
        } else {
            EcgFilterDataHRResp ecgFilterResp = GsonUtils.getGson().fromJson(resp, EcgFilterDataHRResp.class);
            return ecgFilterResp.getEcgFilterDataHRs();
        }
    }

    /**
     * Parses the same body again as the common base type just to read the cursor; null becomes an
     * empty string.
     */
    private String parseCursor(String resp) {
        SpecificDataBase base = GsonUtils.getGson().fromJson(resp, SpecificDataBase.class);
        String cursor = base.getCursor();
        return cursor == null ? "" : cursor;
    }

    /**
     * Splits the page into records whose time equals the requested time and all others. Matches
     * are saved and returned at once. With no match, a full page of 5 triggers the next request,
     * while a shorter page ends with an empty result. For example, a 3-item page with no match
     * returns an empty list.
     */
    private void handleEcgFilterPage(long time, Map<String, Object> params, String token, List<EcgFilterDataHR> ecgFilterDataList, EcgCallback callback) {
        List<EcgBean> curEcgFilterDataList = new ArrayList<>(1);
        List<EcgBean> ecgDatas = new ArrayList<>(ecgFilterDataList.size());

        for (EcgFilterDataHR tmp : ecgFilterDataList) {
            EcgBean ecgBean = EcgBean.createEcgBean(tmp);
            LogUtils.i(TAG, "从hiresearch查询到ecg滤波数据 time:" + tmp.getTime());
            if (time == tmp.getTime()) {
                LogUtils.i(TAG, "从hiresearch查询到ecg滤波数据，time:" + tmp.getTime());
                curEcgFilterDataList.add(ecgBean);
            } else {
                ecgDatas.add(ecgBean);
            }
        }

        if (curEcgFilterDataList.size() > 0) {
            EcgStore.getInstance().saveAll(curEcgFilterDataList);
            callback.onSuccess(curEcgFilterDataList);
        } else {
            if (ecgFilterDataList.size() >= 5) {
                fetchEcgFilterPage(time, params, token, callback);
            } else {
                callback.onSuccess(curEcgFilterDataList);
            }
        }

        // Records for other times are saved in the background on every page, whichever branch ran
        // above.
        AsyncRunner.executor.execute(() -> saveEcgFilterData(ecgDatas));
    }

    private static void saveEcgFilterData(List<EcgBean> ecgDatas) {
        EcgStore.getInstance().saveAll(ecgDatas);
    }

    /**
     * PPG paging, mirroring fetchEcgFilterPage, with results delivered through the onPpg methods.
     */
    private void fetchPpgFilterPage(long time, final Map<String, Object> params, final String token, EcgCallback callback) {
        LogUtils.i(TAG, "从hiresearch查询ppg滤波数据成功 queryFilterDataFromHiresearch ");
        ApiClient.getInstance().request(STUDY_DATA_URL, token, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String resp) {
                LogUtils.i(TAG, "从hiresearch查询ppg滤波数据成功, day:");
                LogUtils.i(TAG, "从hiresearch查询ppg滤波数据成功, len: ");
                if (!TextUtils.isEmpty(resp)) {
                    List<PpgFilterDataHR> ppgFilterDataList = parsePpgFilterResp(resp);
                    String cursor = parseCursor(resp);
                    LogUtils.i(TAG, "从hiresearch查询ppg滤波数据成功, size: " + ppgFilterDataList.size());
                    LogUtils.d(TAG, "从hiresearch查询ppg滤波数据成功, cursor: " + cursor);
                    params.put("cursor", cursor);
                    handlePpgFilterPage(time, params, token, ppgFilterDataList, callback);
                } else {
                    callback.onPpgSuccess(new ArrayList<>(0));
                }
            }

            @Override
            public void onFailure(ErrorMsg errMsg) {
                LogUtils.w(TAG, "从hiresearch查询ppg滤波数据失败，" + GsonUtils.getGson().toJson(errMsg));
                callback.onPpgFailure(errMsg);
            }
        });
    }

    /**
     * Same build-type split as parseEcgFilterResp, for PPG bodies.
     */
    private List<PpgFilterDataHR> parsePpgFilterResp(String resp) {
        if (isReleaseBuild()) {
            PpgFilterDataHRReleaseResp release = GsonUtils.getGson().fromJson(resp, PpgFilterDataHRReleaseResp.class);
            return release.getPpgFilterDataHRs();
        } else {
            PpgFilterDataHRResp ppgFilterResp = GsonUtils.getGson().fromJson(resp, PpgFilterDataHRResp.class);
            return ppgFilterResp.getPpgFilterDataHRs();
        }
    }

    /**
     * Same match, save and continue rule as handleEcgFilterPage, for PPG records.
     */
    private void handlePpgFilterPage(long time, Map<String, Object> params, String token, List<PpgFilterDataHR> ppgFilterDataList, EcgCallback callback) {
        List<PpgBean> curPpgFilterDataList = new ArrayList<>(1);
        List<PpgBean> ppgDatas = new ArrayList<>(ppgFilterDataList.size());

        for (PpgFilterDataHR tmp : ppgFilterDataList) {
            PpgBean ppgBean = PpgBean.createPpgBean(tmp);
            LogUtils.i(TAG, "从hiresearch查询到滤波数据 time:" + tmp.getTime());
            if (time == tmp.getTime()) {
                LogUtils.i(TAG, "从hiresearch查询到滤波数据，time:" + tmp.getTime());
                curPpgFilterDataList.add(ppgBean);
            } else {
                ppgDatas.add(ppgBean);
            }
        }

        if (curPpgFilterDataList.size() > 0) {
            PpgStore.getInstance().saveAll(curPpgFilterDataList);
            callback.onPpgSuccess(curPpgFilterDataList);
        } else {
            if (ppgFilterDataList.size() >= 5) {
                fetchPpgFilterPage(time, params, token, callback);
            } else {
                callback.onPpgSuccess(curPpgFilterDataList);
            }
        }

        AsyncRunner.executor.execute(() -> savePpgFilterData(ppgDatas));
    }

    private static void savePpgFilterData(List<PpgBean> ppgDatas) {
        PpgStore.getInstance().saveAll(ppgDatas);
    }

    /**
     * Builds the SDK update manager with the installed version name and app id, automatic install
     * and the accent colour, then starts the check. The version-check result is handled by a
     * PermissionUtils built from the activity, the manual flag, the version and the callback.
     */
    public void checkAppUpdate(Activity activity, boolean isManual, PermissionUtils.PermissionCallback callback) {
        String version = SystemUtils.getVersionName(activity);
        String appId = AppConfig.APP_ID;
        new UpdateManager.Builder(activity, version, appId)
                .autoInstall(true)
                .themeColor(R.color.colorAccent)
                .updateVersionCheck(new PermissionUtils(activity, isManual, version, callback))
                .build()
                .checkUpdate();
    }

    /**
     * With no authentication provider it only logs; otherwise it asks the provider to sign out.
     */
    public void signOut() {
        AuthenticationProvider provider = getAuthenticationProvider();
        if (provider == null) {
            LogUtils.i(TAG, "signOut 账号已经退出登录");
            return;
        }
        provider.signOut();
    }

//--------------------------------私有方法-----------------------------------------------------------

    private boolean isReleaseBuild() {
        // Selects the release or other record types and query type names for both filtered-data
        // uploads and queries.
        return AppSettings.isRelease();
    }



//--------------------------------静态内部类-------------------------------------------------------

    private static final class SingletonHolder {
        /**
         * The JVM initialises this holder class once, on the first call to getInstance, which
         * creates the single instance.
         */
        private static final HiResearchUploader INSTANCE = new HiResearchUploader();
    }



//--------------------------------内部接口----------------------------------------------------------

    public interface UploadListener {
        /**
         * Called when the server response reports success.
         */
        void onSuccess();

        /**
         * Receives the response text for a rejected upload, or the exception message, which may be
         * null, for an error.
         */
        void onFailure(String message);
    }

}
