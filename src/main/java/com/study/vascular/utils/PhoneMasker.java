/*
 * Keeps a phone number's first three characters and those from index 9 on, with six asterisks
 * between; null or empty gives "".
 */
package com.study.vascular.utils;

import android.text.TextUtils;

public class PhoneMasker {

    /**
     * 遮蔽手机号码
     *
     * @param phoneNumber 原来的手机号码
     * @return 遮蔽后的手机号码
     */
    public static String maskPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        return phoneNumber.substring(0, 3) + "******" + phoneNumber.substring(9);
    }
}
