/*
 * Each level method logs to logcat and appends a timestamped line such as "... I/tag: msg" to one
 * append-mode file writer shared by all callers. init opens the writer once. It stays null if init
 * was not called or failed, and then only logcat is written. Every access to the writer is
 * synchronized on the class, and flushXlog pushes buffered lines into the file.
 */
package com.study.common.log;

import android.content.Context;
import android.util.Log;

import com.study.common.utils.FileDeleteUtil;
import com.study.vascular.AppConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, after {@link #init(Context)}, also to a log file under the app's files dir
 * ("xlogs/app.log"), which feedback uploads.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "Vascular";
    /**
     * Null until init succeeds; write and flushXlog check it before use.
     */
    private static Writer writer;

    public static synchronized void init(Context context) {
        // Repeat calls keep the first writer, so the file is opened only once.
        if (writer != null) {
            return;
        }
        File dir = new File(FileDeleteUtil.getRootPath(context), AppConstants.LOG_DIR);
        try {
            FileDeleteUtil.ensureDir(dir.getPath());
            // The true argument opens the file in append mode, keeping lines from earlier runs.
            writer = new FileWriter(new File(dir, "app.log"), true);
        } catch (IOException e) {
            // A failure is logged and leaves writer null, so logging carries on to logcat only.
            Log.w(DEFAULT_TAG, "log file not opened: " + e.getMessage());
        }
    }

    public static synchronized void flushXlog(boolean isSync) {
        // Before init, or after init failed, there is nothing to flush.
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "log flush failed: " + e.getMessage());
        }
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        try {
            // Locale.US keeps the timestamp's digits ASCII whatever the device locale.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "log write failed: " + e.getMessage());
        }
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into "null" for logcat; the file line gets the same text
        // through concatenation.
        Log.v(tag, String.valueOf(msg));
        write("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
