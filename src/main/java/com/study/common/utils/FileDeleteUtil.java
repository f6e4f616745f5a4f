package com.study.common.utils;

import android.content.Context;

import java.io.File;

public class FileDeleteUtil {
    /** The app's own files dir, root of its logs, zips and measurement dumps. */
    public static String getRootPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /** A file or folder under {@link #getRootPath}. */
    public static File getFile(String name) {
        return new File(getRootPath(Utils.getApp()), name);
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        clearDir(file.getPath());
        return file.delete();
    }

    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    /** Empties a folder and keeps it. */
    public static void clearDir(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }
}
