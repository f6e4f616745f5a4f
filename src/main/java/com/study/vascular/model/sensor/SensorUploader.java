/*
 * Uploads the data for one Result once a user session has been obtained, sending it as the first
 * argument of uploadSportHealth under a study code picked by AppEnv.isGamma(). On a successful
 * response it stores mResult.getTime() under the result's data type. This is the same preference
 * key that BatchSensorUploader writes, so either path advances that type's sync time. A failed
 * session, a failure response or an error is only logged.
 */
package com.study.vascular.model.sensor;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.common.model.base.SensorData;
import com.study.common.AppEnv;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserSessionManager;
import com.study.vascular.utils.SpUtils;

import java.util.List;

/**
 * 数据上传器
 */
class SensorUploader {

    private static final String TAG = "SensorUploader";

    /**
     * Chosen once, when the class is loaded.
     */
    private static final String STUDY_CODE =
            AppEnv.isGamma() ? "heartstudygamma" : "heartstudy";

    private static final float MAX_PROGRESS = 100f;

    private Result mResult;

    SensorUploader(Result result) {
        mResult = result;
    }

    /**
     * The payload arrives here separately; mResult supplies only the preference key and the time
     * to store.
     */
    void upload(List<? extends SensorData> data) {
        UserSessionManager.getInstance().getUserSession(
                new UserSessionManager.SessionListener() {
                    @Override
                    public void onSuccess(UserSessionInfo userSessionInfo) {
                        doUpload(data);
                    }

                    @Override
                    public void onError() {
                        LogUtils.w(TAG, "getUserSession失败");
                    }
                });
    }

    private void doUpload(List<? extends SensorData> data) {
        BridgeManager2.getInstance(STUDY_CODE).getBridgeDataProvider()
                .uploadSportHealth(data, null)
                .subscribe(httpMessageResponse -> {
                    String dataType = mResult.getDataType();
                    if (httpMessageResponse.getSuccess()) {
                        LogUtils.i(TAG, dataType + "上传数据成功");
                        // Written only when the server reports success, so a failed upload leaves
                        // the previous time in place.
                        SpUtils.putLong(dataType, mResult.getTime());
                    } else {
                        LogUtils.i(TAG, dataType + "上传数据失败" + httpMessageResponse.getCode() + " "
                                + httpMessageResponse.getMessage());
                    }
                }, e -> {
                    LogUtils.i(TAG, "上传数据异常");
                });
    }
}
