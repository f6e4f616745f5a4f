package com.study.vascular.utils;

import com.study.common.utils.Utils;
import com.study.vascular.R;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils2 {
    /** The permissions a location fix needs. */
    public static List<String> getPermissionList() {
        return Arrays.asList(LocationHelper.getPermissions());
    }

    /** The provinces a participant can live in, in display order. */
    public static List<String> getProvinces() {
        return Arrays.asList(Utils.getApp().getResources().getStringArray(R.array.common_provinces));
    }
}
