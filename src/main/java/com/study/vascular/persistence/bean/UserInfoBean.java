/*
 * Holds a user's profile as a Parcelable: the account and study ids, a time, a flag, demographics,
 * contact details and location. UserInfoDbManager stores these records through UserInfoBeanDao and
 * selects them by userStudyId and flag. DayDetect and DetectResult read sex, age, height and
 * bodyweight from it to build their "sex_age_height_weight" strings.
 */
package com.study.vascular.persistence.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoBean implements Parcelable {

    private String accountId;

    private long time;

    private String userStudyId;

    /**
     * UserInfoDbManager treats 0 as the current profile, which getCurrentUserInfo reads. It treats
     * 1 as the uploaded profiles, which queryUploadedUserInfoAsync reads.
     */
    private int flag;

    /**
     * 0：女；1:男
     */
    private int sex = -1;
    private int age;
    private String birthDate;
    /**
     * 单位 cm
     */
    private int height;
    /**
     * 单位 kg
     */
    private int bodyweight;
    private String username;

    private String phoneNumber;

    private String userPhoto;

    private int effective;
    private String city;
    private String province;

    /**
     * The no-arg constructor leaves sex at -1, which is neither 0 nor 1, until it is set. Every
     * other number is 0 and every string is null.
     */
    public UserInfoBean(){

    }

    /**
     * All fifteen fields are read in exactly the order writeToParcel writes them. Adding or
     * reordering a field means changing both methods together.
     */
    protected UserInfoBean(Parcel in) {
        accountId = in.readString();
        time = in.readLong();
        userStudyId = in.readString();
        flag = in.readInt();
        sex = in.readInt();
        age = in.readInt();
        birthDate = in.readString();
        height = in.readInt();
        bodyweight = in.readInt();
        username = in.readString();
        phoneNumber = in.readString();
        userPhoto = in.readString();
        effective = in.readInt();
        city = in.readString();
        province = in.readString();
    }


    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            return new UserInfoBean(in);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused. Strings and ints alternate as in the Parcel constructor, and a
     * mismatch would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(accountId);
        parcel.writeLong(time);
        parcel.writeString(userStudyId);
        parcel.writeInt(flag);
        parcel.writeInt(sex);
        parcel.writeInt(age);
        parcel.writeString(birthDate);
        parcel.writeInt(height);
        parcel.writeInt(bodyweight);
        parcel.writeString(username);
        parcel.writeString(phoneNumber);
        parcel.writeString(userPhoto);
        parcel.writeInt(effective);
        parcel.writeString(city);
        parcel.writeString(province);
    }

    /**
     * This constructor sets all fifteen fields, so sex takes the value passed in rather than -1.
     */
    public UserInfoBean(String accountId, long time, String userStudyId, int flag, int sex, int age, String birthDate, int height, int bodyweight, String username, String phoneNumber, String userPhoto, int effective, String city, String province) {
        this.accountId = accountId;
        this.time = time;
        this.userStudyId = userStudyId;
        this.flag = flag;
        this.sex = sex;
        this.age = age;
        this.birthDate = birthDate;
        this.height = height;
        this.bodyweight = bodyweight;
        this.username = username;
        this.phoneNumber = phoneNumber;
        this.userPhoto = userPhoto;
        this.effective = effective;
        this.city = city;
        this.province = province;
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The value is 0 for female, 1 for male, and -1 when never set.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * The value is a whole number of centimetres, which DetectResult.getBodyHeight reads back as
     * centimetres.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The value is a whole number of kilograms, which DetectResult.getBodyWeight reads back as
     * kilograms.
     */
    public int getBodyweight() {
        return bodyweight;
    }

    public void setBodyweight(int bodyweight) {
        this.bodyweight = bodyweight;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }


    public int getEffective() {
        return effective;
    }

    public void setEffective(int effective) {
        this.effective = effective;
    }

    public String getUserStudyId() {
        return userStudyId;
    }

    public void setUserStudyId(String userStudyId) {
        this.userStudyId = userStudyId;
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "accountId='" + accountId + '\'' +
                ", time=" + time +
                ", userStudyId='" + userStudyId + '\'' +
                ", flag=" + flag +
                ", sex=" + sex +
                ", age=" + age +
                ", birthDate='" + birthDate + '\'' +
                ", height=" + height +
                ", bodyweight=" + bodyweight +
                ", username='" + username + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", userPhoto='" + userPhoto + '\'' +
                ", effective='" + effective + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                '}';
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
