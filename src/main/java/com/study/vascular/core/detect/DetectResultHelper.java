/*
 * Turns algorithm output into DetectResult records, folds a result into the per-day DayDetect
 * summary, and maps a stiffness type of 1, 2 or 3 to the label, colour, explanation and advice
 * shown for it. buildDetectResult and mergeDayDetect read the current user from UserInfoManager,
 * and mergeDayDetect also reads stored records from DayDetectStore and DetectResultStore. The
 * other public methods look up strings and colours from the given Context's resources.
 * randomAdviseCode draws a code that getAdvise later turns back into text.
 */
package com.study.vascular.core.detect;

import android.content.Context;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.helper.VelocityClassifier;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.utils.DateUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;

public class DetectResultHelper {
    private static final String TAG = "DetectResultHelper";

    private DetectResultHelper() {
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization makes that happen once.
     */
    private static final class InstanceHolder {
        private static final DetectResultHelper INSTANCE = new DetectResultHelper();

    }

    // 算法返回结果构建结果bean
    public DetectResult buildDetectResult(StiffnessAlgResBean algRstData) {
        DetectResult result = new DetectResult();
        // With null algorithm data only account and user info are set, so pulse, velocity, type
        // and advice keep DetectResult's defaults.
        if (algRstData != null) {
            result.setPulse(algRstData.getAverHeartRate());
            result.setVelocity(algRstData.getPwvData());
            result.setType(algRstData.getStiffnessType());
            result.initAdvise();
            result.setUploadState("2");// 设置默认值
        }
        result.setAccountId(currentAccountId());
        result.setUserInfo(currentUserInfo());
        return result;
    }

    public static DetectResultHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // 构建一天的体检 beam ，以及计算最高最低平均值
    public DayDetect mergeDayDetect(DetectResult result) {
        long detectTime = result.getTime();
        long dailyTime = DateUtils.getDayStart(detectTime);
        LogUtils.i(TAG, "handleData time " + detectTime + " dailyStartTime " + dailyTime);
        String accountId = result.getAccountId();
        // Looks up the day record by day start and account. A missing record is created and keyed
        // here, with the current user attached.
        DayDetect detect = DayDetectStore.getInstance().queryByTime(dailyTime, accountId);
        if (detect == null) {
            LogUtils.i(TAG, "handleData detect == null ");
            detect = new DayDetect();
            detect.setTime(dailyTime);
            detect.setAccountId(accountId);
            detect.setUserInfo(currentUserInfo());
            detect.buildKey();
        }

        detect.setUploadState("2");

        float resultVelocity = result.getVelocity();
        // The new velocity can only widen the stored max and min range.
        float max = Math.max(detect.getMax(), resultVelocity);
        detect.setMax(max);

        float min = Math.min(detect.getMin(), resultVelocity);
        detect.setMin(min);

        // 查询同一天的体检次数，用以计算平均值
        int number = DetectResultStore.getInstance().queryDetectTimes();
        // number is the count from queryDetectTimes plus this detection.
        number++;

        LogUtils.i(TAG, "handleData number " + number);
        detect.setNumber(number);

        // Running mean in which the stored average stands for number - 1 earlier values. Example:
        // avg 8.0, number 3 and velocity 11.0 give (2 * 8.0 + 11.0) / 3 = 9.0. The day type is
        // then classified from this average, not from the single result.
        float avg = ((number - 1) * detect.getAvg() + resultVelocity) / number;
        detect.setAvg(avg);

        // 设置日硬度类型
        detect.setType(VelocityClassifier.getInstance().classify(avg));

        return detect;
    }

    private UserInfoBean currentUserInfo() {
        return UserInfoManager.getInstance().getUserInfo();
    }

    private String currentAccountId() {
        return UserInfoManager.getInstance().getAccountId();
    }


    public String getExplain(Context context, int type) {
        // Type 3 and any unknown value both get the hard explanation. String.format with "%s"
        // returns the looked-up string unchanged.
        switch (type) {
            case 1:
                return String.format("%s", context.getString(R.string.result_soft_explain));
            case 2:
                return String.format("%s", context.getString(R.string.result_little_hard_explain));
            case 3:
            default:
                return String.format("%s", context.getString(R.string.result_hard_explain));
        }
    }

    public String getResultLabel(Context context, int type) {
        String label;
        // Unlike getExplain, an unknown type gets the no-record label rather than the hard one.
        switch (type) {
            case 1:
                label = context.getString(R.string.result_soft);
                break;
            case 2:
                label = context.getString(R.string.result_little_hard);
                break;
            case 3:
                label = context.getString(R.string.result_hard);
                break;
            default:
                label = context.getString(R.string.no_detect_record);
                break;
        }
        return label;
    }

    public int getResultColor(Context context, int type) {
        int resultColor;
        // Unknown types get the gray colour, matching the no-record label.
        switch (type) {
            case 1:
                resultColor = context.getResources().getColor(R.color.main_green);
                break;
            case 2:
                resultColor = context.getResources().getColor(R.color.main_yellow);
                break;
            case 3:
                resultColor = context.getResources().getColor(R.color.main_red);
                break;
            default:
                resultColor = context.getResources().getColor(R.color.colorGray5);
                break;
        }
        return resultColor;
    }

    public int randomAdviseCode(int type) {

        // 用于生成非确定性随机数对象。
        SecureRandom random = new SecureRandom();

        int adviseCode = 0;
        // nextInt(3) yields 0 to 2, so each type gets one of three consecutive codes. Any other
        // type returns 0.
        switch (type) {
            case 1:
                LogUtils.i(TAG, " getAdviseCode ------- RESULT_SOFT ");
                adviseCode = random.nextInt(3) + 1; // 1~3
                break;
            case 2:
                LogUtils.i(TAG, " getAdviseCode ------- RESULT_LITTLE_HARD ");
                adviseCode = random.nextInt(3) + 4; // 4~6
                break;
            case 3:
                LogUtils.i(TAG, " getAdviseCode ------- RESULT_HARD ");
                adviseCode = random.nextInt(3) + 7;  // 7~9
                break;
            default:
                break;
        }
        return adviseCode;

    }

    public String getAdvise(Context context, int adviseCode, int type) {
        LogUtils.i(TAG, " getAdvise ------- advise " + adviseCode + " type " + type);

        // Codes 1 to 9 pick fixed advice whatever the type. Any other code, including the 0 that
        // randomAdviseCode returns for an unknown type, falls back to getExplain for the given
        // type.
        switch (adviseCode) {
            // 软
            case 1:
                return context.getString(R.string.advise_soft_1);
            case 2:
                return context.getString(R.string.advise_soft_2);
            case 3:
                return context.getString(R.string.advise_soft_3);
            // 微硬
            case 4:
                return context.getString(R.string.advise_little_1);
            case 5:
                return context.getString(R.string.advise_little_2);
            case 6:
                return context.getString(R.string.advise_little_3);
            // 硬
            case 7:
                return context.getString(R.string.advise_hard_1);
            case 8:
                return context.getString(R.string.advise_hard_2);
            case 9:
                return context.getString(R.string.advise_hard_3);
            default:
                return getExplain(context, type);
        }
    }

    public String getScope(Context context, float velocity, PWVData bean) {

        LogUtils.i(TAG, "getScope data " + bean);

        // With no limits to compare against, the result is an empty string.
        if (bean == null) {
            return "";
        }

        // Checked from the top: at or above the upper limit first, then at or above the lower
        // limit, else low. Example: limits 7 and 10 with velocity 9.0 give 9.0 - 10 = -1 and 9.0 -
        // 7 = 2, so the standard string.
        if (subtractFloat(velocity,bean.getHeightLimit()) >= 0) {
            return context.getString(R.string.result_scope_height);
        }

        if (subtractFloat(velocity,bean.getLowerLimit()) >= 0) {
            return context.getString(R.string.result_scope_standard_1);
        }

        return context.getString(R.string.result_scope_low);
    }

    private float subtractFloat(float v1,float v2)
    {
        // Each float goes through Float.toString, so the difference is taken on the short decimal
        // forms. A velocity printed the same as a limit gives exactly 0 and counts as reaching it.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.subtract(b2).floatValue();
    }
}
