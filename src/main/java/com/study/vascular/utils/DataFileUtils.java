package com.study.vascular.utils;

import android.app.Activity;
import android.content.Intent;

import com.study.common.log.LogUtils;
import com.study.vascular.ui.activity.WaveActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Signal dumps of a measurement (text files of numbers written by DataRecorder). */
public class DataFileUtils {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

    /** Every number in the file, in order; null when it cannot be read. */
    public static List<Double> readDoubleList(File file) {
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            String text = new String(bytes, StandardCharsets.UTF_8);
            List<Double> values = new ArrayList<>();
            Matcher matcher = NUMBER.matcher(text);
            while (matcher.find()) {
                values.add(Double.parseDouble(matcher.group()));
            }
            return values;
        } catch (IOException e) {
            LogUtils.w("DataFileUtils", "read " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Shows the waves stored in the folder (which ends with a path separator). */
    public static void open(Activity activity, String dir) {
        Intent intent = new Intent(activity, WaveActivity.class);
        intent.putExtra("from", 5);
        intent.putExtra("mockDirPath", dir);
        activity.startActivity(intent);
    }
}
