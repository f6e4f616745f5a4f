/*
 * Uploads the data of several Result objects in one request. upload() first obtains a user
 * session. It then gathers each result's getData() into an array, in list order, and passes that
 * array as the second argument of uploadSportHealth. Only a response that reports success writes
 * each result's time to preferences under its data type. A failed session, an unsuccessful
 * response or a thrown error is only logged, and the stored times stay unchanged.
 */
package com.study.vascular.model.sensor;

import android.content.SharedPreferences;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.common.model.base.SensorData;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserSessionManager;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.SpUtils;

import java.util.List;

class BatchSensorUploader {

    private static final String TAG = "BatchSensorUploader";

    /**
     * The same list supplies both the upload payload and the sync times that saveFlag records
     * afterwards.
     */
    private List<Result> mResults;

    BatchSensorUploader(List<Result> results) {
        mResults = results;
    }

    void upload() {
        LogUtils.i(TAG, "upload");
        List<Result> results = mResults;
        UserSessionManager.getInstance().getUserSession(
                new UserSessionManager.SessionListener() {
                    @Override
                    public void onSuccess(UserSessionInfo userSessionInfo) {
                        LogUtils.i(TAG, "get userSession success");
                        // One slot per result in list order: three results give an array of length
                        // 3, with data[0] taken from the first result.
                        List<? extends SensorData>[] data = new List[results.size()];
                        int i = 0;
                        for (Result result : results) {
                            data[i++] = result.getData();
                        }
                        doUpload(data);
                    }

                    @Override
                    public void onError() {
                        LogUtils.w(TAG, "getUserSession失败");
                    }
                });
    }

    private void doUpload(List<? extends SensorData>[] data) {
        BridgeManager2.getInstance(AppConfig.APP_ID)
                .getBridgeDataProvider()
                .uploadSportHealth(null, data)
                .subscribe(httpMessageResponse -> {
                    if (httpMessageResponse.getSuccess()) {
                        LogUtils.i(TAG, "全部数据一次性上传成功");
                        saveFlag();
                    } else {
                        LogUtils.i(TAG, "Sensor数据上传失败" + httpMessageResponse.getCode() + " "
                                + httpMessageResponse.getMessage());
                    }
                }, e -> {
                    LogUtils.i(TAG, "Sensor数据上传异常" + e.getMessage());
                });
    }

    private void saveFlag() {
        SharedPreferences.Editor editor = SpUtils.getPrefs().edit();
        //记录每类数据的同步时间
        for (Result result : mResults) {
            // Keyed by each result's data type string, the same key SensorUploader writes for a
            // single type. commit() writes synchronously on the calling thread, and its return
            // value is ignored.
            editor.putLong(result.getDataType(), result.getTime());
        }
        editor.commit();
    }
}
