package com.study.vascular.helper;

import com.study.common.utils.FileDeleteUtil;
import com.study.vascular.utils.ImageFileUtils;

import java.io.File;

/** The report pictures made for sharing (ShareReportActivity names them MyBitmap_...). */
public class ReportShareManager {
    private static final ReportShareManager INSTANCE = new ReportShareManager();

    public static ReportShareManager getInstance() {
        return INSTANCE;
    }

    /** Deletes the pictures of earlier shares, keeping the newest (the one being shared). */
    public void clear() {
        File[] files = FileDeleteUtil.getFile(ImageFileUtils.IMAGE_DIR).listFiles((dir, name) -> name.startsWith("MyBitmap_"));
        if (files == null) {
            return;
        }
        File newest = null;
        for (File file : files) {
            if (newest == null || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        for (File file : files) {
            if (file != newest) {
                file.delete();
            }
        }
    }
}
