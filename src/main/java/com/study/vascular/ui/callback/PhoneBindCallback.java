package com.study.vascular.ui.callback;

/**
 * The host of the phone entry screen: receives the number the user confirmed.
 */
public interface PhoneBindCallback {
    void submitPhone(String phoneNumber);
}
