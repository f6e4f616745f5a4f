package com.study.vascular.persistence.bean;

/**
 * Province and city of the user.
 */
public class UserLocation {

    private String province;
    private String city;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
