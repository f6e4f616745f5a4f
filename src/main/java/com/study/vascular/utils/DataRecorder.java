/*
 * Records measurement data as text lines appended to files, with one shared instance reached
 * through a holder class. prepareFilterOutDir sets the session folder. start then wipes the work
 * folder and the session files and rebuilds their paths. recordByType and writeRecord hand each
 * append to TaskExecutor, which runs appendLine. Every public method except the folder setup
 * returns at once unless enabled is true, and enabled starts false.
 */
package com.study.vascular.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.study.common.log.LogUtils;
import com.study.common.utils.FileDeleteUtil;
import com.study.common.utils.Utils;
import com.study.vascular.App;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DataRecorder {

    private String ppgOriginalPath;
    private String ppgFilterPath;
    private String ecgOriginalPath;
    private String hexDataPath;
    private String ecgAfterAlgPath;
    private String secondDataPath;
    private String historyPath;
    private String checkEcgPath;
    private String checkPpgPath;
    private String baseDir;

    private Handler handler;
    private boolean enabled = false;

    /**
     * 数据写入工作目录
     */
    private static File dataDir;

    /**
     * The holder class is initialized on the first getInstance call, so the JVM creates the
     * instance and its thread lazily and only once.
     */
    private static class InstanceHolder {
        private static final DataRecorder instance = new DataRecorder();
    }

    /**
     * 私有构造，防止外部构造多个实例
     */
    private DataRecorder() {
        // Starts a looper thread for the handler; the writes themselves go through TaskExecutor.
        HandlerThread thread = new HandlerThread("");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static DataRecorder getInstance() {
        return InstanceHolder.instance;
    }

    public boolean prepareFilterOutDir(String filterFileName) {
        // baseDir is kept for initFiles, which builds every session file path from it, so this
        // call should come before start; it returns true if the folder exists or was created.
        baseDir = FileDeleteUtil.getRootPath(Utils.getApp()) + "/filterOut/" + filterFileName;
        File dir = new File(baseDir);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    private void initFiles() {
        // The whole algData folder is deleted and recreated each session, and writeRecord places
        // its files there through the static dataDir.
        String fileDir = FileDeleteUtil.getRootPath(App.getAppContext()) + "/algData";
        FileDeleteUtil.deleteDir(fileDir);
        dataDir = new File(fileDir);
        if (!dataDir.exists()) {
            if (dataDir.mkdirs()) {
                Log.i("", "----- 文件创建成功");
            }
        }
        UserInfoBean userInfoBean = UserInfoManager.getInstance().getUserInfo();
        StringBuffer personalBuffer = new StringBuffer();
        // The second-data file name carries the user's sex, age, height and weight, so 1, 30, 170
        // and 65 worn on the left give ASecondData_1_30_170_65_L.txt; without user info, a fixed
        // marker replaces the four fields.
        if (userInfoBean != null) {
            personalBuffer.append(baseDir).append("/ASecondData_");
            personalBuffer.append(userInfoBean.getSex()).append("_");
            personalBuffer.append(userInfoBean.getAge()).append("_");
            personalBuffer.append(userInfoBean.getHeight()).append("_");
            personalBuffer.append(userInfoBean.getBodyweight()).append("_");
            int wearHand = SpUtils.getInt("set_weare_hand", 1);
            // A stored wear hand of 1, which is also the default, gives L, and any other value
            // gives R.
            personalBuffer.append(wearHand == 1 ? "L" : "R").append(".txt");
        } else {
            personalBuffer.append(baseDir).append("/ASecondData_");
            personalBuffer.append("用户数据为空_");
            int wearHand = SpUtils.getInt("set_weare_hand", 1);
            personalBuffer.append(wearHand == 1 ? "L" : "R").append(".txt");
        }

        ppgOriginalPath = baseDir + "/" + 1 + "PpgOriginal.txt";
        // Each file is deleted because appendLine only appends, so a new session would otherwise
        // continue the previous data.
        FileDeleteUtil.deleteFile(ppgOriginalPath);
        ppgFilterPath = baseDir + "/" + 2 + "PpgFilter.txt";
        FileDeleteUtil.deleteFile(ppgFilterPath);
        ecgOriginalPath = baseDir + "/" + "EcgOriginal.txt";
        FileDeleteUtil.deleteFile(ecgOriginalPath);
        ecgAfterAlgPath = baseDir + "/" + "EcgAfterAlg.txt";
        FileDeleteUtil.deleteFile(ecgAfterAlgPath);
        secondDataPath = personalBuffer.toString();
        FileDeleteUtil.deleteFile(secondDataPath);
        hexDataPath = baseDir + "/" + "HexData.txt";
        FileDeleteUtil.deleteFile(hexDataPath);
        historyPath = baseDir + "/" + "history.txt";
        FileDeleteUtil.deleteFile(historyPath);
        checkEcgPath = baseDir + "/" + "checkEcg.txt";
        FileDeleteUtil.deleteFile(checkEcgPath);
        checkPpgPath = baseDir + "/" + "checkPpg.txt";
        FileDeleteUtil.deleteFile(checkPpgPath);
        // The handler thread is recreated if it was never made or has stopped.
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread(DataRecorder.class.getSimpleName());
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    private void writeFileByType(String data, int type) {
        // Type codes pick the file: 0 PpgOriginal, 1 PpgFilter, 2 EcgOriginal, 3 EcgAfterAlg, 4
        // the per-user second data, 6 history, 7 checkEcg and 8 checkPpg; 5 and any other value go
        // to HexData.
        switch (type) {
            case 0:
                postWrite(ppgOriginalPath, data);
                break;
            case 1:
                postWrite(ppgFilterPath, data);
                break;
            case 2:
                postWrite(ecgOriginalPath, data);
                break;
            case 3:
                postWrite(ecgAfterAlgPath, data);
                break;
            case 4:
                postWrite(secondDataPath, data);
                break;
            case 6:
                postWrite(historyPath, data);
                break;
            case 7:
                postWrite(checkEcgPath, data);
                break;
            case 8:
                postWrite(checkPpgPath, data);
                break;
            default:
                postWrite(hexDataPath, data);
                break;
        }

    }

    public void writeRecord(String fileName, String value) {
        if (!enabled) {
            return;
        }
        // dataDir is set only by initFiles, so start must have run first; the name gets a .txt
        // suffix.
        File file = new File(dataDir.toString(), fileName + ".txt");
        if (!file.exists()) {
            try {
                //如果文件不存在,则创建新的文件
                file.createNewFile();
            } catch (IOException e) {
                // A failure to create the file is only logged, and the append is still queued.
                LogUtils.w(DataRecorder.class.getSimpleName(), "writeToFile IOException error");
            }
        }

        postWrite(file.toString(), value);
    }

    private void postWrite(final String path, final String content) {
        // A null path, such as a session path before initFiles has set it, is skipped.
        if (path == null) {
            return;
        }
        // The append is handed to TaskExecutor rather than written on the calling thread.
        TaskExecutor.INSTANCE.execute(() -> DataRecorder.appendLine(path, content));

    }

    private static void appendLine(String path, String content) {
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        try {
            //后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            filerWriter = new FileWriter(path, true);
            // Each call writes the content and one line separator. Closing the buffered writer
            // first flushes it, and then the file writer is closed. Errors are logged and never
            // rethrown.
            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(content);
            bufWriter.newLine();
        } catch (IOException e) {
            LogUtils.w(DataRecorder.class.getSimpleName(), "writeToFile write error " + e);
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException e) {
                    LogUtils.i(DataRecorder.class.getSimpleName(), "bufWriter close error " + e);
                }
            }
            if (filerWriter != null) {
                try {
                    filerWriter.close();
                } catch (IOException e) {
                    LogUtils.i(DataRecorder.class.getSimpleName(), "filerWriter close error " + e);
                }
            }
        }
    }

    public void start() {
        if (!enabled) {
            return;
        }
        // The session paths that recordByType depends on are built here.
        initFiles();
    }

    public void recordByType(String data, int type) {
        if (!enabled) {
            return;
        }
        writeFileByType(data, type);
    }

    public void stop() {
        if (!enabled) {
            return;
        }
        // stop forwards to release only when enabled.
        release();
    }

    private void release() {
    }
}
