/*
 * Loads, captures and saves pictures; the shared instance holds no state.
 */
package com.study.vascular.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

public class BitmapUtils {
    private static final BitmapUtils INSTANCE = new BitmapUtils();

    public static BitmapUtils getInstance() {
        return INSTANCE;
    }

    /** The picture in the file, or null when there is none. */
    public static Bitmap loadBitmap(String path) {
        // decodeFile also returns null when the file is missing or is not a picture.
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /** The view as drawn at its current size. */
    public Bitmap captureView(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw. ARGB_8888 takes 4 bytes a pixel, about 8.3 MB for 1080 by 1920.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean saveImage(byte[] data, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the folder is still missing, the write fails and
            // false is returned.
            parent.mkdirs();
        }
        return FileUtils.writeBytes(data, new File(path));
    }
}
