package com.study.vascular.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.study.common.log.LogUtils;
import com.study.common.utils.FileDeleteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures the app makes (e.g. a report to share), kept under the app's "images" folder. */
public class ImageFileUtils {
    public static final String IMAGE_DIR = "images";

    public static String createFilePath(String name) {
        File dir = FileDeleteUtil.getFile(IMAGE_DIR);
        FileDeleteUtil.ensureDir(dir.getPath());
        return new File(dir, name + "_" + System.currentTimeMillis() + ".png").getPath();
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.w("ImageFileUtils", "save " + path + " failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean deleteImage(Context context, String path) {
        return FileDeleteUtil.deleteFile(path);
    }
}
