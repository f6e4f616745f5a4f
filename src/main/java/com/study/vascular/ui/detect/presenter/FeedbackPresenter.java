/*
 * Collects a user's feedback, zips attached images and app log folders, and uploads the result
 * through the bridge data provider. prepareFeedback creates the UserFeedback and advances the flow
 * on later calls. uploadImages produces the image zip, uploadLogs zips the log folders and bundles
 * them with the image zip, and uploadFeedback sends everything. The feedback, both zip paths and a
 * session timestamp are shared across these calls. The timestamp keeps every zip name in a session
 * on the same time until a successful upload resets it.
 */
package com.study.vascular.ui.detect.presenter;

import android.text.TextUtils;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.huawei.hiresearch.bridge.provider.BridgeDataProvider;
import com.study.common.log.LogUtils;
import com.study.common.utils.FileDeleteUtil;
import com.study.common.utils.Utils;
import com.study.vascular.AppConstants;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserFeedback;
import com.study.vascular.ui.detect.contract.FeedbackContract;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackPresenter extends FeedbackContract.FeedbackPresenterBase {

    /**
     * Obtained once in the constructor from the bridge manager for AppConfig.APP_ID.
     */
    private final BridgeDataProvider dataProvider;
    private UserFeedback feedback;
    /**
     * Set by uploadImages. prepareFeedback reads it to tell whether the image step has run.
     */
    private String imageZipPath;
    /**
     * Zero means unset. getTimestamp fills it lazily and resetTimestamp clears it.
     */
    private long sessionStart;
    /**
     * Overwritten by each zipFiles call, so after attachLogFile it names the combined _logFile.zip
     * rather than the _log.zip.
     */
    private String logZipPath;

    /**
     * Subfolders under the app root path that uploadLogs zips when they exist. Missing folders are
     * skipped.
     */
    private static final String[] LOG_DIRS = {
            "/xlogs",
            "/CrashLogs",
            "/db"
    };

    public FeedbackPresenter() {
        dataProvider = BridgeManager2.getInstance(AppConfig.APP_ID).getBridgeDataProvider();
    }

    /**
     * Nothing happens when no view is attached. An empty array skips zipping and proceeds at once.
     * images must not be null, because its length is read.
     */
    public void uploadImages(File[] images) {
        if (null == mView) {
            return;
        }
        if (images.length > 0) {
            String tempDir = createDir("/temp");
            String zipDir = createDir("/zip");
            StringBuilder sb = new StringBuilder(0);
            sb.append(zipDir);
            sb.append("/");
            // Slashes and newlines are stripped from the account id so it cannot add path segments
            // to the file name. For example, account a/b gives zipDir/ab_<time>_img.zip.
            sb.append(getGroupId().replace("/", "").replace("\n", ""));
            sb.append("_");
            sb.append(DateUtils.format(getTimestamp(), "yyyy-MM-dd_HH-mm-ss"));
            sb.append("_img.zip");
            // imageZipPath is assigned before zipping starts, whatever the zip's outcome.
            imageZipPath = sb.toString();
            // mView is used in the callbacks without a check, so the view must still be attached
            // when the zip finishes.
            ZipUtils.zipFiles(images, tempDir, imageZipPath, () -> releaseResources(),
                new ZipUtils.ZipCallback() {
                    @Override
                    public void onSuccess() {
                        mView.proceedUpload();
                    }

                    @Override
                    public void onError() {
                        mView.showError(Utils.getApp().getString(R.string.img_zip_fail));
                        return;
                    }
                });
        } else {
            mView.proceedUpload();
        }
    }

    /**
     * Appends subDir to the app root path, makes sure that folder exists through
     * FileDeleteUtil.ensureDir, and returns the path. For example, /zip yields <root>/zip.
     */
    private String createDir(final String subDir) {
        StringBuilder sb = new StringBuilder(0);
        sb.append(FileDeleteUtil.getRootPath(Utils.getApp()));
        sb.append(subDir);
        String path = sb.toString();
        FileDeleteUtil.ensureDir(path);
        return path;
    }

    private void releaseResources() {

    }

    /**
     * The first call creates the feedback. Later calls ignore the new content and ids. They show
     * preparing while no image zip exists, or proceed once the image zip exists but no log zip
     * does, or upload once both exist.
     */
    public void prepareFeedback(String content, String charid, String groupid) {
        if (null == mView) {
            return;
        }
        if (null != feedback) {
            if (TextUtils.isEmpty(imageZipPath)) {
                mView.showPreparing();
            } else if (TextUtils.isEmpty(logZipPath)) {
                mView.proceedUpload();
            } else {
                uploadFeedback();
            }
        } else {
            feedback = new UserFeedback();
            feedback.setQuestionDesc(content);
            feedback.setExternalid(charid);
            feedback.setQuestionType(groupid);
            feedback.setGroupid(getGroupId());
            mView.showPreparing();
        }
    }

    private String getGroupId() {
        return UserInfoManager.getInstance().getAccountId();
    }

    /**
     * Without logs, or when none of the log folders exist, the feedback is uploaded directly.
     * Otherwise the folders are zipped into _log.zip. That zip and any image zip are then zipped
     * again into _logFile.zip before the upload runs.
     */
    public void uploadLogs(boolean hasLog) {
        LogUtils.i(TAG, "---------- hasLog " + hasLog);
        if (hasLog) {
            // Runs before the log folders are read, so buffered log output is written out first.
            LogUtils.flushXlog(true);
            // A one-element array lets the anonymous zip callback clear the flag. The flag is read
            // right after zipFiles returns, so a failure counts only if onError runs before that
            // return.
            boolean[] success = {true};
            String zipDir = createDir("/zip");
            List<String> files = new ArrayList<>(0);
            for (int i = 0; i < LOG_DIRS.length; i++) {
                File file;
                if (i == 0) {
                    file = new File((FileDeleteUtil.getRootPath(Utils.getApp()) + LOG_DIRS[i]));
                } else {
                    file = new File(FileDeleteUtil.getRootPath(Utils.getApp()) + LOG_DIRS[i]);
                }
                if (file.exists()) {
                    files.add(file.getPath());
                }
            }
            if (0 == files.size()) {
                uploadFeedback();
                return;
            }
            zipFiles(success, zipDir, files, "_log.zip");
            if (success[0]) {
                attachLogFile(success, zipDir);
                uploadFeedback();
            } else {
                if (null == mView) {
                    return;
                }
                mView.showError(Utils.getApp().getString(R.string.log_zip_fail));
                return;
            }
        } else {
            uploadFeedback();
            return;
        }
    }

    /**
     * Reuses the same success flag. The combined zip takes in logZipPath, which at this point is
     * the _log.zip just made, plus the image zip if there is one. On success, the feedback's log
     * file becomes the new _logFile.zip, because zipFiles rewrote logZipPath.
     */
    private void attachLogFile(boolean[] success, String zipDir) {
        List<String> files = new ArrayList<>(2);
        if (null != logZipPath && !logZipPath.isEmpty()) {
            files.add(logZipPath + "");
        }
        if (null != imageZipPath && !imageZipPath.isEmpty()) {
            files.add(imageZipPath);
        }
        zipFiles(success, zipDir, files, "_logFile.zip");
        if (success[0]) {
            feedback.setLogFile(logZipPath);
        }
    }

    /**
     * Builds zipDir/<account>_<session time><suffix>, stores it in logZipPath, and zips the given
     * paths into it. Success leaves the flag untouched. An error clears success[0] and shows the
     * log zip error when a view is attached.
     */
    private void zipFiles(boolean[] success, String zipDir, List<String> files, String suffix) {
        StringBuilder sb = new StringBuilder(0);
        sb.append(zipDir);
        sb.append("/");
        sb.append(getGroupId().replace("/", "").replace("\n", ""));
        sb.append("_");
        sb.append(DateUtils.format(getTimestamp(), "yyyy-MM-dd_HH-mm-ss"));
        sb.append(suffix);
        logZipPath = sb.toString();
        ZipUtils.zipFiles(files, logZipPath, new ZipUtils.ZipCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                success[0] = false;
                if (null == mView) {
                    return;
                }
                mView.showError(Utils.getApp().getString(R.string.log_zip_fail));
                return;
            }
        });
    }

    /**
     * feedback must already exist from prepareFeedback. If no log file was attached, the image zip
     * is sent instead, or without images the path of the general log directory.
     */
    private void uploadFeedback() {
        if (TextUtils.isEmpty(feedback.getLogFile())) {
            File file = FileDeleteUtil.getFile(AppConstants.LOG_DIR);
            feedback.setLogFile(TextUtils.isEmpty(imageZipPath) ? file.getPath() : imageZipPath);
            LogUtils.i(TAG, "commit 没有文件");
        }
        // subscribeOn and observeOn both use the io scheduler, so onUploadSuccess and
        // onUploadError run on an io thread and not on the main thread.
        addSubscription(
            dataProvider.uploadWithAttachment(feedback, null, true).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> onUploadSuccess(response),
                    throwable -> onUploadError(throwable)));
    }

    /**
     * Only on success are the feedback and the zip paths dropped, the timestamp reset and the zip
     * folder emptied, so a failed attempt keeps its state for a retry.
     */
    private void onUploadSuccess(HttpMessageResponse response) throws Exception {
        LogUtils.i(TAG, response.toString());
        if (response.getSuccess()) {
            feedback = null;
            imageZipPath = null;
            logZipPath = null;
            resetTimestamp();
            cleanZipDir();
            mView.showSuccess();
        } else {
            LogUtils.e(TAG, "问题建议提交失败: " + response.getMessage());
            mView.showError("提交失败");
        }
    }

    private void onUploadError(Throwable throwable) throws Exception {
        LogUtils.e(TAG, throwable.getMessage());
        mView.showError("提交失败");
    }

    /**
     * Empties the zip folder, creating it first if it is missing.
     */
    public void cleanZipDir() {
        String zipDir = createDir("/zip");
        FileDeleteUtil.clearDir(zipDir);
    }

    /**
     * Captures the current time on first use, so the image and log zips built before the next
     * successful upload share one timestamp in their names.
     */
    private long getTimestamp() {
        if (0 == sessionStart) {
            sessionStart = System.currentTimeMillis();
        }
        return sessionStart;
    }

    private void resetTimestamp() {
        sessionStart = 0;
    }
}
