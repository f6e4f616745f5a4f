package com.study.vascular.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.study.common.log.LogUtils;
import com.study.common.utils.FileDeleteUtil;
import com.study.common.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";
    public static final String AVATAR_DIR = "avatar";
    /** Longest side of a stored avatar, in pixels. */
    public static final int AVATAR_SIZE = 512;

    public static boolean writeBytes(byte[] data, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.w(TAG, "write " + file + " failed: " + e.getMessage());
            return false;
        }
    }

    /** A new file path for the user's avatar picture. */
    public static String createAvatarPath() {
        File dir = FileDeleteUtil.getFile(AVATAR_DIR);
        FileDeleteUtil.ensureDir(dir.getPath());
        return new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    /** Reads the picture at src scaled down to avatar size, stores it as JPEG at dst and returns it. */
    public static Bitmap loadBitmap(String dst, String src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= AVATAR_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return writeBytes(out.toByteArray(), new File(dst)) ? bitmap : null;
    }

    /** The picture in the file as JPEG bytes, scaled down until they are fewer than maxSize. */
    public static byte[] compressFileToBytes(File file, long maxSize) {
        for (int sample = 1; sample <= 64; sample *= 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bitmap.recycle();
            if (out.size() < maxSize) {
                return out.toByteArray();
            }
        }
        return null;
    }

    /** Removes the signed-in user's files: avatars, saved pictures and the cache. */
    public static void clearAll() {
        FileDeleteUtil.delete(FileDeleteUtil.getFile(AVATAR_DIR));
        FileDeleteUtil.delete(FileDeleteUtil.getFile(ImageFileUtils.IMAGE_DIR));
        FileDeleteUtil.clearDir(Utils.getApp().getCacheDir().getPath());
    }
}
