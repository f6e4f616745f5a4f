/*
 * Holds one vascular detection result and carries it between Android components as a Parcelable.
 * The no-arg constructor fills in fixed readings, the current time and the account id that
 * UserInfoManager holds. The userInfo string uses the same "sex_age_height_weight" format as
 * DayDetect. getAge, getGender, getBodyHeight and getBodyWeight each split that string and turn
 * one field into a HiResearch schema value. initAdvise picks the advice code from type, so type
 * must be set before it is called.
 */
package com.study.vascular.persistence.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hiresearch.common.model.metadata.schemas.enums.Gender;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyHeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sports.BodyWeight;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.LengthUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.MassUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.units.LengthUnit;
import com.huawei.hiresearch.common.model.metadata.schemas.units.MassUnit;
import com.study.common.log.LogUtils;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.core.detect.DetectResultHelper;

public class DetectResult implements Parcelable {

    /**
     * These are the string codes for uploadState, matching the values in DayDetect.
     */
    public static final String UPLOADED = "1";
    public static final String NOT_UPLOADED = "2";

    /**
     * 软
     */
    public static final int RESULT_SOFT =1;
    /**
     * 稍硬
     */
    public static final int RESULT_LITTLE_HARD =2;
    /**
     * 硬
     */
    public static final int RESULT_HARD =3;


    /**
     * 记录时间 戳
     */
    private long time;

    private String accountId = null;

    private float velocity;

    private int type;

    /**
     * 健康建议
     */
    private int advise;

    /**
     * This is empty after the no-arg constructor, but null after the two short constructors.
     */
    private String symptomsReporteds;

    private int pulse;

    private String userInfo;
    /**
     * 记录上传状态
     */
    private String uploadState;
    /**
     * The no-arg constructor sets velocity 8.2, type RESULT_LITTLE_HARD, pulse 72 and empty
     * symptoms. advise stays 0, and userInfo and uploadState stay null, until they are set.
     */
    public DetectResult(){
        this.time = System.currentTimeMillis();
        this.accountId = UserInfoManager.getInstance().getAccountId();
        this.velocity= 8.2f;
        this.type = RESULT_LITTLE_HARD;
        this.pulse = 72;
        this.symptomsReporteds = "";
    }

    public DetectResult(long time, String accountId, float velocity, int type,
            int advise, int pulse, String userInfo, String symptomsReporteds,
            String uploadState) {
        this.time = time;
        this.accountId = accountId;
        this.velocity = velocity;
        this.type = type;
        this.advise = advise;
        this.pulse = pulse;
        this.userInfo = userInfo;
        this.symptomsReporteds = symptomsReporteds;
        this.uploadState = uploadState;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    /**
     * The fields are read in the same order that writeToParcel writes them: time, accountId,
     * velocity, type, advise, pulse, userInfo, symptomsReporteds, uploadState. Any change to one
     * side must be made to the other, or the fields after it shift.
     */
    protected DetectResult(Parcel in) {
        time = in.readLong();
        accountId = in.readString();
        velocity = in.readFloat();
        type = in.readInt();
        advise =in.readInt();
        pulse = in.readInt();
        userInfo = in.readString();
        symptomsReporteds = in.readString();
        uploadState = in.readString();
    }

    public static final Creator<DetectResult> CREATOR = new Creator<DetectResult>() {
        @Override
        public DetectResult createFromParcel(Parcel in) {
            return new DetectResult(in);
        }

        @Override
        public DetectResult[] newArray(int size) {
            return new DetectResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. The write order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(time);
        parcel.writeString(accountId);
        parcel.writeFloat(velocity);
        parcel.writeInt(type);
        parcel.writeInt(advise);
        parcel.writeInt(pulse);
        parcel.writeString(userInfo);
        parcel.writeString(symptomsReporteds);
        parcel.writeString(uploadState);
    }

    /**
     * Only time and velocity are set here. accountId and symptomsReporteds stay null, and type
     * stays 0, which is none of the RESULT_ constants.
     */
    public DetectResult(long time, float velocity) {
        this.time = time;
        this.velocity = velocity;
    }

    /**
     * Only velocity and userInfo are set here. time stays 0 and accountId stays null.
     */
    public DetectResult(float velocity,String userInfo) {
        this.velocity = velocity;
        this.userInfo = userInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    @Override
    public String toString() {
        return "DetectResult{" +
                "time=" + time +
                ", accountId='" + accountId + '\'' +
                ", velocity=" + velocity +
                ", type=" + type +
                ", advise=" + advise +
                ", pulse=" + pulse +
                ", userInfo='" + userInfo + '\'' +
                ", symptomsReporteds='" + symptomsReporteds + '\'' +
                ", uploadState=" + uploadState +
                '}';
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The string is built the same way as in DayDetect: a null bean gives "", and otherwise the
     * result looks like "1_30_175_70".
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
     * The age comes from the second of four fields. It is 0 when the string is empty or does not
     * have exactly four parts.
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

    /**
     * A first field of 0 maps to FEMALE, and any other number maps to MALE. That includes the -1
     * that an unset UserInfoBean sex produces. An empty or malformed string also gives MALE.
     */
    public Gender getGender() {
        if (!TextUtils.isEmpty(userInfo)) {
            String[] arrays = userInfo.split("_");
            if (arrays.length == 4) {
                return Integer.parseInt(arrays[0]) == 0 ? Gender.FEMALE : Gender.MALE;
            }
        }
        return Gender.MALE;
    }

    /**
     * The third field is read as whole centimetres, so "1_30_175_70" gives a height of 175 cm. The
     * method returns null when the string is empty or does not have four fields.
     */
    public BodyHeight getBodyHeight() {
        if (!TextUtils.isEmpty(userInfo)) {
            String[] arrays = userInfo.split("_");
            if (arrays.length == 4) {
                int value = Integer.parseInt(arrays[2]);
                LengthUnitValue lengthUnitValue = new LengthUnitValue<LengthUnit>(value, LengthUnit.CENTIMETER);
                return new BodyHeight.Builder(lengthUnitValue).build();
            }
        }
        return null;
    }

    /**
     * The fourth field is read as whole kilograms, so "1_30_175_70" gives 70 kg. The method
     * returns null under the same conditions as getBodyHeight.
     */
    public BodyWeight getBodyWeight() {
        if (!TextUtils.isEmpty(userInfo)) {
            String[] arrays = userInfo.split("_");
            if (arrays.length == 4) {
                int value = Integer.parseInt(arrays[3]);
                MassUnitValue massUnitValue = new MassUnitValue(value, MassUnit.KILOGRAM);
                return new BodyWeight.Builder(massUnitValue).build();
            }
        }
        return null;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    public int getAdvise() {
        return advise;
    }

    public void setAdvise(int advise) {
        this.advise = advise;
    }

    /**
     * The advice code depends only on the current type, and it is logged both before and after it
     * is chosen.
     */
    public void initAdvise(){
        LogUtils.i("testtest"," initAdvise ------- type "+type);
        advise = DetectResultHelper.getInstance().randomAdviseCode(type);
        LogUtils.i("testtest"," initAdvise ------- advise "+advise);

    }

    public String getSymptomsReporteds() {
        return symptomsReporteds;
    }

    public void setSymptomsReporteds(String symptomsReporteds) {
        this.symptomsReporteds = symptomsReporteds;
    }


    public String getUploadState() {
        return uploadState;
    }

    public void setUploadState(String uploadState) {
        this.uploadState = uploadState;
    }
}
