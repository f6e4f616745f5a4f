package com.study.vascular.utils;

import com.study.common.log.LogUtils;
import com.study.common.utils.FileDeleteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips files and folders; the callback is called before zipFiles returns. */
public class ZipUtils {
    public interface ZipCallback {
        void onSuccess();

        void onError();
    }

    /** Zips the images; tempDir is a working folder that is emptied afterwards, then release runs. */
    public static void zipFiles(File[] files, String tempDir, String zipPath, Runnable release, ZipCallback callback) {
        List<String> paths = new ArrayList<>(files.length);
        for (File file : files) {
            paths.add(file.getPath());
        }
        zipFiles(paths, zipPath, callback);
        FileDeleteUtil.clearDir(tempDir);
        release.run();
    }

    /** Each path (a file, or a folder with what it holds) goes into the zip under its own name. */
    public static void zipFiles(List<String> paths, String zipPath, ZipCallback callback) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                File file = new File(path);
                add(out, file, file.getName());
            }
        } catch (IOException e) {
            LogUtils.e("ZipUtils", "zip " + zipPath + " failed: " + e.getMessage());
            callback.onError();
            return;
        }
        callback.onSuccess();
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
