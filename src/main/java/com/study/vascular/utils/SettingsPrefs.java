package com.study.vascular.utils;

/** Settings the user chose, kept in the app's one preferences store ({@link SpUtils}). */
public class SettingsPrefs {
    public static int getInt(String key, int def) {
        return SpUtils.getPrefs().getInt(key, def);
    }
}
