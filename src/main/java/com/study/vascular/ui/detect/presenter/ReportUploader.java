/*
 * Uploads a diagnosis report to Parse as a DIAGNOSIS_REPORT object, off the calling thread.
 * doUpload runs on AsyncExecutor, sets the diagnosis time and health code, and attaches each photo
 * path as resultImage1, resultImage2 and so on. It then saves in the background, and the save
 * result reaches the view as success or as the exception's message.
 */
package com.study.vascular.ui.detect.presenter;

import android.graphics.Bitmap;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.study.common.log.LogUtils;
import com.study.vascular.persistence.bean.DiagnosisBean;
import com.study.vascular.ui.detect.contract.ReportPresenterBase;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.AsyncExecutor;
import com.study.vascular.utils.BitmapUtils;
import com.study.vascular.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ReportUploader extends ReportPresenterBase {

    public void uploadReport(DiagnosisBean bean) {
        AsyncExecutor.EXECUTOR.execute(() -> doUpload(bean));
    }

    private void doUpload(DiagnosisBean bean) {
        ParseObject parseObject = new ParseObject("DIAGNOSIS_REPORT");
        parseObject.put("diagnosisTime", bean.getDiagnosisTime());
        parseObject.put("healthCode",
            HiResearchUploader.getInstance().getHealthCode());
        List<String> paths = bean.getDiagnosisPhoto();
        // order starts at 1. A skipped path still uses up its number, so the keys can have gaps.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            attachPhoto(parseObject, path, i + 1);
        }
        parseObject.saveInBackground(ex -> onUploadResult(ex));
    }

    /**
     * A null exception means the save succeeded. Each view call is skipped when no view is
     * attached.
     */
    private void onUploadResult(ParseException ex) {
        if (ex == null) {
            LogUtils.i(TAG, " onCommitTreat 就诊报告上传成功 ex == null ");
            notifySuccess();
        } else {
            LogUtils.i(TAG, " onCommitTreat 就诊报告上传失败 ex " + ex.getMessage());
            notifyFailure(ex);
        }
    }

    private void notifySuccess() {
        if (mView != null) {
            mView.showSuccess();
        }
    }

    private void notifyFailure(ParseException ex) {
        if (mView != null) {
            mView.showError(ex.getMessage());
        }
    }

    /**
     * Paths that don't exist or aren't regular files are skipped. Under 10 MB, the image is
     * decoded and re-encoded as JPEG at quality 100. At 10 MB or more,
     * FileUtils.compressFileToBytes gets the file and the limit. A null result attaches nothing.
     */
    private void attachPhoto(ParseObject parseObject, String photo, int order) {
        File file = new File(photo);
        if (!file.exists()) {
            return;
        }
        if (!file.isFile()) {
            return;
        }
        byte[] data = null;
        long fileSize = file.length();
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        long maxSize10M = 10 * 1024 * 1024;
        if (fileSize < maxSize10M) {
            //小于10m 的话，直接压缩就行了
            Bitmap bitmap = BitmapUtils.loadBitmap(photo);
            LogUtils.i(TAG, " setPhoto index " + order + " bitmap " + bitmap + "\npath " + photo);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                data = baos.toByteArray();
                ParseFile parseFile = new ParseFile("image.jpg", data);
                parseObject.put("resultImage" + order, parseFile);
            }
        } else {
            data = FileUtils.compressFileToBytes(file, maxSize10M);
        }
        if (data == null) {
            return;
        }
        ParseFile parseFile = new ParseFile("image.jpg", data);
        parseObject.put("resultImage" + order, parseFile);
    }


}
