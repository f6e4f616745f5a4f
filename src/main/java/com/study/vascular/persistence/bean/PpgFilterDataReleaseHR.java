/*
 * Turns one PpgBean into a HiResearch "PPG" metadata record.
 * OriginalDataFiles.formatGreenLightJson formats the data, which is then written to a temporary
 * cache file, and the record stores that file's canonical path. The group id from GroupIdProvider
 * is replaced by the bean's own.
 */
package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.study.common.log.LogUtils;
import com.study.common.utils.Utils;
import com.study.vascular.upload.OriginalDataFiles;
import com.study.vascular.utils.GroupIdProvider;
import com.study.vascular.utils.FileUtils;

import java.io.File;
import java.io.IOException;

@HiResearchMetadata(isSystemMeta = true, name = "PPG", version = "1")
public class PpgFilterDataReleaseHR extends HiResearchBaseMetadata {
    private static final String TAG = PpgFilterDataReleaseHR.class.getSimpleName();


    /**
     * This field holds a file path to the attachment, not the PPG samples.
     */
    @HiResearchAttachmentField(name = "ppg")
    private String ppg;


    public PpgFilterDataReleaseHR() {
        setGroupid(GroupIdProvider.getGroupId());
    }

    public String getPpg() {
        return ppg;
    }

    public void setPpg(String ppg) {
        this.ppg = ppg;
    }

    @Override
    public String toString() {
        return "PpgFilterDataHR{" +
                ", ppg='" + ppg + '\'' +
                '}';
    }

    /**
     * 创建一条PPG数据元数据
     */
    public static PpgFilterDataReleaseHR createPpgFilterDataHR(PpgBean bean) {
        // Without PPG data no file is written and the method returns null.
        if (bean.getPpgData() == null) {
            return null;
        }
        PpgFilterDataReleaseHR e = new PpgFilterDataReleaseHR();
        e.setRecordtime(bean.getTime());
        e.setExternalid(bean.getAccountId());
        e.setGroupid(bean.getGroupId());
        String fileName = "upload_ppg_filter_data_" + bean.getTime();
        try {
            // With a null suffix the file ends in ".tmp" and gets random characters. The time in
            // the name is only a prefix.
            File attachment = File.createTempFile(fileName, null, Utils.getApp().getCacheDir());
            boolean result = FileUtils.writeBytes(OriginalDataFiles.formatGreenLightJson(bean.getPpgData(), bean.getTime()).getBytes(), attachment);
            // A failed write returns null, and the path is never set on the record.
            if (!result) {
                return null;
            }
            e.setPpg(attachment.getCanonicalPath());
            LogUtils.d(TAG, "生成ecg滤波文件成功，time:" + bean.getTime());
        } catch (IOException ioException) {
            LogUtils.e(TAG, "生成ecg滤波文件失败");
            return null;
        }
        return e;
    }
}
