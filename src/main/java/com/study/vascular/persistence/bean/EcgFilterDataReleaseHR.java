/*
 * Turns one EcgBean into a HiResearch "ECG" metadata record. The samples are not stored in the
 * record itself: they are written as JSON to a temporary file in the app cache, and the record
 * keeps that file's path as its attachment. The constructor takes a group id from GroupIdProvider,
 * which the factory then replaces with the bean's own group id.
 */
package com.study.vascular.persistence.bean;

import com.alibaba.fastjson.JSON;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.sensor.ECG;
import com.huawei.hiresearch.common.model.metadata.schemas.standardfields.unitvalues.VoltageUnitValue;
import com.huawei.hiresearch.common.model.metadata.schemas.units.VoltageUnit;
import com.study.common.log.LogUtils;
import com.study.common.utils.Utils;
import com.study.vascular.utils.GroupIdProvider;
import com.study.vascular.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@HiResearchMetadata(isSystemMeta = true, name = "ECG", version = "1")
public class EcgFilterDataReleaseHR extends HiResearchBaseMetadata {
    private static final String TAG = EcgFilterDataReleaseHR.class.getSimpleName();

    /**
     * This field holds the canonical path of the attachment file, not the ECG data.
     */
    @HiResearchAttachmentField(name = "ecg")
    private String ecg;

    public EcgFilterDataReleaseHR() {
        setGroupid(GroupIdProvider.getGroupId());
    }

    public String getEcg() {
        return ecg;
    }

    public void setEcg(String ecg) {
        this.ecg = ecg;
    }

    @Override
    public String toString() {
        return "EcgFilterDataReleaseHR{" +
                ", ecg='" + ecg + '\'' +
                '}';
    }

    /**
     * 创建一条心电数据元数据
     */
    public static EcgFilterDataReleaseHR createEcgFilterDataHR(EcgBean bean){
        // The method returns null when getEcgData is null. The samples themselves are then taken
        // from getEcgDataL.
        if (bean.getEcgData() == null) {
            return null;
        }
        List<Double> ecgs = bean.getEcgDataL();
        EcgFilterDataReleaseHR e = new EcgFilterDataReleaseHR();
        e.setRecordtime(bean.getTime());
        e.setExternalid(bean.getAccountId());
        e.setGroupid(bean.getGroupId());
        // Each sample becomes a voltage value in μA_OF_VOLTAGE. The ECG built from them has the
        // bean's time as its time frame.
        List<VoltageUnitValue> values = new ArrayList<>(ecgs.size());
        for (Double ecg : ecgs) {
            values.add(new VoltageUnitValue(ecg, VoltageUnit.μA_OF_VOLTAGE));
        }
        ECG ecgRaw = new ECG.Builder(values).setTimeFrame(bean.getTime()).build();
        String fileName = "upload_ecg_filter_data_" + bean.getTime();
        try {
            // Because the suffix is null, createTempFile adds random characters and ".tmp". Two
            // records with the same time therefore still get different files.
            File attachment = File.createTempFile(fileName, null, Utils.getApp().getCacheDir());
            boolean result = FileUtils.writeBytes(JSON.toJSONString(ecgRaw).getBytes(), attachment);
            if (!result) {
                return null;
            }
            e.setEcg(attachment.getCanonicalPath());
            LogUtils.d(TAG, "生成ecg滤波文件成功，time:" + bean.getTime());
        } catch (IOException ioException) {
            LogUtils.e(TAG, "生成ecg滤波文件失败");
            return null;
        }
        return e;
    }

}
