/*
 * Turns buffered raw sensor frames from a detection into upload files. Each build method writes
 * one sensor's samples as text lines into a temporary file in the app cache directory. It then
 * wraps the file path, start time, group id and account id in the matching upload bean, returning
 * null when the write fails or an IOException occurs. The line builders share one timing scheme:
 * the first usable frame's device timestamp is the base, and each frame is placed at the
 * detection's start time plus its offset from that base. For PPG and ACC, each sample after the
 * first adds 10.
 */
package com.study.vascular.upload;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sensor.ECG;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.VoltageUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.units.VoltageUnit;
import com.study.common.log.LogUtils;
import com.study.common.utils.Utils;
import com.study.vascular.core.detect.RawData;
import com.study.vascular.persistence.bean.AccDataForHiResearch;
import com.study.vascular.persistence.bean.DetectOriginal;
import com.study.vascular.persistence.bean.EcgDataForHiResearch;
import com.study.vascular.persistence.bean.PpgDataForHiResearch;
import com.study.vascular.utils.CollectionUtils;
import com.study.vascular.utils.FileUtils;
import com.study.vascular.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 上传原始数据文件
 */
public class OriginalDataFiles {
    private static final String TAG = HiResearchUploader.class.getSimpleName();

    /**
     * Gson needs this captured generic type to parse a JSON array into List<Double>.
     */
    private static final Type LIST_DOUBLE_TYPE = new TypeToken<List<Double>>() {
    }.getType();

    /**
     * 构建PPG文件
     *
     * @return 成功 对象<br>
     * 失败 null
     */
    public static PpgDataForHiResearch buildPpgFile(List<RawData> list, DetectOriginal original) {
        // The file prefix carries the PPG start time. That same time becomes both the bean's time
        // and the base for the line timestamps.
        long ppgStartTime = original.getPpgStartTime();
        String fileNamePrefix = "upload_ppg_original_data_" + ppgStartTime;
        try {
            // createTempFile adds a unique number and the default .tmp suffix to the prefix, so
            // repeated builds with the same start time do not overwrite each other.
            File file = File.createTempFile(fileNamePrefix, null, Utils.getApp().getCacheDir());
            String content = toPpgLines(list, ppgStartTime);

            // getBytes uses the platform default charset. A false result from writeBytes falls
            // through to return null, the same as an IOException.
            boolean isSuccess = FileUtils.writeBytes(content.getBytes(), file);
            if (isSuccess) {
                PpgDataForHiResearch ppgDataForHiResearch = new PpgDataForHiResearch(ppgStartTime,
                        original.getGroupId(),
                        file.getCanonicalPath());
                // Reached only after the write succeeded. The bean holds the canonical path to the
                // temp file in the cache directory.
                ppgDataForHiResearch.setExternalid(original.getAccountId());
                LogUtils.d(TAG, "生成ppg文件成功，time:" + ppgStartTime);
                return ppgDataForHiResearch;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "生成ppg文件失败");
        }
        return null;
    }

    /**
     * 构建ECG文件
     *
     * @return 成功 对象<br>
     * 失败 null
     */
    public static EcgDataForHiResearch buildEcgFile(List<RawData> list, DetectOriginal original) {
        long ecgStartTime = original.getEcgStartTime();
        String fileNamePrefix = "upload_ecg_original_data_" + ecgStartTime;
        try {
            File file = File.createTempFile(fileNamePrefix, null, Utils.getApp().getCacheDir());
            String content = toEcgJsonLines(list, ecgStartTime);
            boolean isSuccess = FileUtils.writeBytes(content.getBytes(), file);
            if (isSuccess) {
                EcgDataForHiResearch ecgDataForHiResearch = new EcgDataForHiResearch(ecgStartTime,
                        original.getGroupId(),
                        file.getCanonicalPath());
                ecgDataForHiResearch.setExternalid(original.getAccountId());
                LogUtils.d(TAG, "生成ecg文件成功，time:" + ecgStartTime);
                // Lists the names of every file in the cache directory, not just this one.
                LogUtils.d(TAG, "生成ecg文件成功，path:" + Arrays.toString(file.getParentFile().list()));
                return ecgDataForHiResearch;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "生成ecg文件失败");
        }
        return null;
    }

    /**
     * 构建ACC文件
     *
     * @return 成功 对象<br>
     * 失败 null
     */
    public static AccDataForHiResearch buildAccFile(List<RawData> list, DetectOriginal original) {
        long accStartTime = original.getAccStartTime();
        String fileNamePrefix = "upload_acc_original_data_" + accStartTime;
        try {
            File file = File.createTempFile(fileNamePrefix, null, Utils.getApp().getCacheDir());
            String content = toAccLines(list, accStartTime);
            boolean isSuccess = FileUtils.writeBytes(content.getBytes(), file);
            if (isSuccess) {
                AccDataForHiResearch accDataForHiResearch = new AccDataForHiResearch(accStartTime,
                        original.getGroupId(),
                        file.getCanonicalPath());
                accDataForHiResearch.setExternalid(original.getAccountId());
                LogUtils.d(TAG, "生成acc文件成功，time:" + accStartTime);
                return accDataForHiResearch;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "生成acc文件失败");
        }
        return null;
    }

    /**
     * 格式化ECG原始数据
     * 1.使用统一的分隔符{@link System#lineSeparator()}来分隔数据点
     * 2.使用json格式表示一个数据点
     *
     * @param list 原始数据
     * @return 格式化后的原始数据
     */
    private static String toEcgJsonLines(List<RawData> list, long startTime) {
        StringBuilder builder = new StringBuilder();
        // 0 marks the base as unset, so the first frame with a non-zero ecgTimeStamp becomes the
        // base.
        long startTimes = 0;
        for (RawData rawData : list) {
            List<Integer> ecgData = rawData.ecgData;
            if (0 == startTimes) {
                startTimes = rawData.ecgTimeStamp;
            }
            // Example: with start time 1000 and frame stamps 5000 then 5400, timeFrame is 0 and
            // then 400, so the two ECG objects are stamped 1000 and 1400.
            long timeFrame = rawData.ecgTimeStamp - startTimes;
            List<Double> temp = new ArrayList<>(ecgData.size());
            for (Integer value : ecgData) {
                temp.add(value.doubleValue());
            }
            // Each raw integer becomes a voltage value in the nV unit. A whole frame becomes one
            // ECG object, and so one line, unlike PPG and ACC, where each sample gets its own
            // line. Frames are not skipped when their list is empty.
            List<VoltageUnitValue> values = new ArrayList<>(temp.size());
            for (Double value : temp) {
                values.add(new VoltageUnitValue(value, VoltageUnit.nV_OF_VOLTAGE));
            }
            ECG ecg = new ECG.Builder(values)
                    .setTimeFrame(timeFrame + startTime)
                    .build();
            // fastjson serialises the ECG object. System.lineSeparator ends every line, so the
            // file is JSON lines with a trailing separator.
            builder.append(JSON.toJSONString(ecg));
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }

    /**
     * 按照格式化原始数据
     * {@link #formatGreenLightJson(String, long)}
     */
    private static String toPpgLines(List<RawData> list, long startTime) {
        StringBuilder builder = new StringBuilder();
        long startTimes = 0;
        for (RawData rawData : list) {
            List<Integer> ppgData = rawData.ppgData;
            // Frames without PPG data are skipped before the base is taken, so they never set it.
            if (CollectionUtils.isEmpty(ppgData)) continue;
            if (0 == startTimes) {
                startTimes = rawData.ppgTimeStamp;
            }
            long timeFrame = rawData.ppgTimeStamp - startTimes;
            long timestamp = startTime + timeFrame;
            String green = "";
            String red = "";
            String json = "{\"greenLight\":[%s]," +
                    "\"timeFrame\":{\"timestamp\":%s}" +
                    "}";
            for (int i = 0; i < ppgData.size(); i++) {
                // Each sample is written as a single-element greenLight array.
                String greenLight = ppgData.get(i) + green;
                String times = timestamp + red;
                // Each sample is stamped 10 after the previous one within a frame, e.g. a frame at
                // 1400 with three values gives 1400, 1410 and 1420. The next frame restarts from
                // its own offset.
                timestamp = timestamp + 10L;
                String line = String.format(json, greenLight, times);
                builder.append(line);
                builder.append(System.lineSeparator());
            }
        }
        return builder.toString();
    }

    /**
     * 字符串ppg数据转化为json格式,并加上开始时间，相邻数据点的时间戳相差10
     * [0.0,21555.0946305855,21023.8576024579,...]-->
     * {"greenLight":[0.0],"timeFrame":{"timestamp":123456}}
     * {"greenLight":[21555.0946305855],"timeFrame":{"timestamp":123466}}
     * {"greenLight":[21023.8576024579],"timeFrame":{"timestamp":123476}}
     */
    public static String formatGreenLightJson(String json, long startTime) {
        //string转list
        List<Double> ppgValues = GsonUtils.getGson().fromJson(json, LIST_DOUBLE_TYPE);

        // For a null, empty or "null" json Gson returns null, and the check below then skips the
        // loop, giving an empty string.
        StringBuilder jsonData = new StringBuilder();
        // Unlike toPpgLines, all values share one running timestamp from startTime, with no
        // per-frame offsets.
        long timestamp = startTime;
        //加入时间戳，保存json串
        if (ppgValues != null) {
            String green = "";
            String red = "";
            String format = "{\"greenLight\":[%s]," +
                    "\"timeFrame\":{\"timestamp\":%s}" +
                    "}";
            // Values print as Double text, so a value of 5 comes out as 5.0.
            for (int i = 0; i < ppgValues.size(); i++) {
                String greenLight = ppgValues.get(i) + green;
                String times = timestamp + red;
                timestamp = timestamp + 10L;
                String line = String.format(format, greenLight, times);
                jsonData.append(line);
                jsonData.append(System.lineSeparator());
            }
        }
        return jsonData.toString();
    }


    /**
     * acc原始数据转化为json格式,并加上开始时间，每3个值为一个数据点，数值除以4096换算为g
     * [-2556,-1539,3818,...]-->
     * {"acceleration_x":{"unit":"g","value":-0.6240234375},"acceleration_y":{"unit":"g","value":-0.375732421875},"acceleration_z":{"unit":"g","value":0.93212890625},"timeFrame":{"timestamp":123456}}
     */
    private static String toAccLines(List<RawData> list, long startTime) {
        StringBuilder builder = new StringBuilder();
        long startTimes = 0;
        for (RawData rawData : list) {
            List<Integer> accData = rawData.accData;
            // Frames without ACC data are skipped and never set the base.
            if (CollectionUtils.isEmpty(accData)) continue;
            if (0 == startTimes) {
                startTimes = rawData.accTimeStamp;
            }
            long timeFrame = rawData.accTimeStamp - startTimes;
            long timestamp = startTime + timeFrame;
            String json = "{\"acceleration_x\":{\"unit\":\"g\",\"value\":%s}," +
                    "\"acceleration_y\":{\"unit\":\"g\",\"value\":%s}," +
                    "\"acceleration_z\":{\"unit\":\"g\",\"value\":%s}," +
                    "\"timeFrame\":{\"timestamp\":%s}" +
                    "}";
            // Each step consumes an x, y, z triple, so the list length is expected to be a
            // multiple of three.
            for (int i = 0; i < accData.size(); i += 3) {
                // Dividing by 4096.0 converts raw counts to g, e.g. 4096 gives 1.0 and 2048 gives
                // 0.5.
                String num_x = accData.get(i) / 4096.0 + "";
                String num_y = accData.get(i + 1) / 4096.0 + "";
                String num_z = accData.get(i + 2) / 4096.0 + "";
                // There is one timestamp per triple, advancing by 10 as in toPpgLines.
                String times = timestamp + "";
                timestamp = timestamp + 10L;

                String line = String.format(json, num_x, num_y, num_z, times);
                builder.append(line);
                builder.append(System.lineSeparator());
            }
        }
        return builder.toString();
    }
}
