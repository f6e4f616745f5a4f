/*
 * Bridges the stored user profile and measurement history to the cardiovascular algorithm
 * singleton. syncUserInfo hands the current profile to the algorithm. initAlg builds a history of
 * past velocities recorded under the same profile and initialises the algorithm with it. calculate
 * then reads the result, recording both input and output through DataRecorder. historyJson is
 * rebuilt on each initAlg call and can be read back afterwards.
 */
package com.study.vascular.helper;

import com.example.createaar.alg.CardiovascularAlg;
import com.example.createaar.bean.PersonInfoBean;
import com.google.gson.Gson;
import com.study.common.log.LogUtils;
import com.study.vascular.core.detect.OutPutRstBean;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.utils.DataRecorder;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 算法助手接口
 */
public class AlgorithmHelper {
    /**
     * Stays empty until initAlg finds matching history; otherwise it holds a JSON array of
     * velocities, oldest first.
     */
    private String historyJson = "";

    private AlgorithmHelper() {
    }

    public static AlgorithmHelper getInstance() {
        return AlgorithmHelper.InstanceHolder.instance;
    }

    public String getHistoryJson() {
        return historyJson;
    }

    public void syncUserInfo() {
        /*
         * 1.个人信息读取
         * 2.个人信息同步到计算模块
         * */
        UserInfoBean info = getUserInfo();
        LogUtils.i("AlgHelper", "setUserInfo info " + info);
        // Without a stored profile nothing is sent to the algorithm.
        if (info == null) {
            return;
        }
        PersonInfoBean bean = new PersonInfoBean(info.getSex(), info.getAge(), info.getHeight(), info.getBodyweight());
        // The return code is only logged, not checked.
        int result = CardiovascularAlg.getInstance().setPersonalInfo(GsonUtils.getGson().toJson(bean));
        LogUtils.i("AlgHelper", "setUserInfo bean " + bean + " result " + result);
    }

    public int initAlg(int sampleTime) {
        historyJson = "";
        List<Float> preHistory = new ArrayList<>(0);
        // startStamp is the day start for now. Subtracting DAY gives the previous day's start for
        // the snapshot query.
        long startStamp = DateUtils.getDayStart(System.currentTimeMillis());
        List<DetectResult> queryList = new ArrayList<>(0);
        List<Float> newestFirst = new ArrayList<>(0);

        /*
         * 1.获取前一天的统计脉速值和今天的检测结果
         * 2.从最新一条开始，取与当前个人信息一致且连续相同个人信息的脉速值作为历史数据
         * */
        DayDetect snapshot = DayDetectStore.getInstance().queryYesterdayLast(UserInfoManager.getInstance().getAccountId(), startStamp - DateUtils.DAY);
        if (snapshot != null) {
            // Yesterday's average is added first, so it is treated as older than any of today's
            // results.
            queryList.add(new DetectResult(snapshot.getAvg(), snapshot.getUserInfo()));
        } else {
            LogUtils.i("AlgHelper", "没有昨日日统计数据");
        }
        queryList.addAll(DetectResultStore.getInstance().queryBetween(startStamp, System.currentTimeMillis()));

        if (queryList.size() > 0) {
            // Walks backwards from the last element, which is treated as newest. The newest entry
            // must match the current profile key, and each earlier one is kept only while its
            // profile equals the one after it. Example: profiles [A, B, B, B] with current B
            // collect the velocities at indexes 3, 2 and 1 and stop at 0. If the last entry is A,
            // the history stays empty.
            for (int i = queryList.size(); i > 0; i--) {
                if (i == queryList.size()) {
                    if (queryList.get(i - 1).getUserInfo().equals(getUserInfoKey())) {
                        newestFirst.add(queryList.get(i - 1).getVelocity());
                    } else {
                        break;
                    }
                } else {
                    if (queryList.get(i).getUserInfo().equals(queryList.get(i - 1).getUserInfo())) {
                        newestFirst.add(queryList.get(i - 1).getVelocity());
                    } else {
                        break;
                    }
                }
            }
        }

        if (newestFirst.size() > 0) {
            // Reversing the newest-first list yields oldest-first history, e.g. [v4, v3,
            // v2] becomes [v2, v3, v4].
            for (int i = newestFirst.size(); i > 0; i--) {
                preHistory.add(newestFirst.get(i - 1));
            }
            historyJson = new Gson().toJson(preHistory);
            LogUtils.i("AlgHelper", "历史数据:" + historyJson);
        } else {
            LogUtils.i("AlgHelper", "数据为空");
        }

        LogUtils.i("AlgHelper", "historyPwv:" + historyJson);
        DataRecorder.getInstance().recordByType(historyJson, 6);
        // With no history the algorithm receives "{}"; otherwise it receives the oldest-first
        // array.
        return CardiovascularAlg.getInstance().AlgInitPara(sampleTime,
                historyJson.isEmpty() ? "{}" : historyJson);
    }

    /**
     * Builds sex_age_height_weight, the same form that initAlg compares against the profile
     * strings of stored results. With no profile it returns an empty key.
     */
    private String getUserInfoKey() {
        UserInfoBean info = getUserInfo();
        String result = "";
        if (info != null) {
            result = info.getSex() + "_" + info.getAge() + "_" + info.getHeight() + "_" + info.getBodyweight();
        }
        LogUtils.i("AlgHelper", "getInfo " + result);
        return result;
    }

    public OutPutRstBean calculate(String mCacheFetStr) {
        /*
         * 保存计算模块的输入和输出数据
         * */
        String format = "yyyy-MM-dd_HH-mm-ss";
        // One timestamp is shared by the input and output record names, so a pair can be matched.
        // Names take the form input_<time>_<profile key>.
        String timeString = DateUtils.format(System.currentTimeMillis(), format) + "_";
        String userInfoKey = getUserInfoKey();
        String inFileName = "input_" + timeString + userInfoKey;
        DataRecorder.getInstance().writeRecord(inFileName, mCacheFetStr);
        LogUtils.i("AlgHelper", "input_inFileName " + inFileName);
        // The algorithm's error code is checked before its result is read. Any non-zero code
        // returns a bean carrying that code with null result data, and no output record is
        // written.
        int errorCode = getErrorCode();
        if (errorCode == 0) {
            String result = CardiovascularAlg.getInstance().getAlgRst();
            LogUtils.i("AlgHelper", "output_algRst " + result);
            String outFileName = "output_" + timeString + userInfoKey;
            DataRecorder.getInstance().writeRecord(outFileName, result);
            LogUtils.i("AlgHelper", "getMeasureRst --------- writeToFile ");
            // A null or empty result yields a default bean instead of being parsed.
            if (result != null && result.length() > 0) {
                return new Gson().fromJson(result, OutPutRstBean.class);
            } else {
                LogUtils.i("AlgHelper", "result == null");
                return new OutPutRstBean();
            }
        } else {
            OutPutRstBean failed = new OutPutRstBean();
            failed.setErrorCode(errorCode);
            failed.setAlgRstData(null);
            return failed;
        }
    }

    public int queryRealTimeStatus(String mCacheWavestr, int index) {
        return CardiovascularAlg.getInstance().getRealTimeStatus(mCacheWavestr, index);
    }

    public int getErrorCode() {
        return CardiovascularAlg.getInstance().getErrorCode();
    }

    private UserInfoBean getUserInfo() {
        return UserInfoManager.getInstance().getUserInfo();
    }

    private static final class InstanceHolder {
        private static final AlgorithmHelper instance = new AlgorithmHelper();
    }
}
