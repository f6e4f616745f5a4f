package com.study.vascular.persistence.bean;

import com.huawei.hiresearch.common.annotation.metadata.HiResearchAttachmentField;
import com.huawei.hiresearch.common.annotation.metadata.HiResearchMetadata;
import com.huawei.hiresearch.common.model.metadata.HiResearchBaseMetadata;
import com.study.common.log.LogUtils;
import com.study.common.utils.Utils;
import com.study.vascular.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Filtered ECG samples of one measurement. Uploaded, ecgFilterData is the path of a file holding the
 * samples as a JSON list; listed back from the platform, it is that file's text.
 */
@HiResearchMetadata(name = "ecg_filter_data", version = "1")
public class EcgFilterDataHR extends HiResearchBaseMetadata {
    private static final String TAG = EcgFilterDataHR.class.getSimpleName();

    @HiResearchAttachmentField(name = "ecgFilterData")
    private String ecgFilterData;

    public String getEcgFilterData() {
        return ecgFilterData;
    }

    public long getTime() {
        return getRecordtime();
    }

    /**
     * null when the bean has no samples or the file cannot be written.
     */
    public static EcgFilterDataHR createEcgFilterDataHR(EcgBean bean) {
        if (bean.getEcgData() == null) {
            return null;
        }
        EcgFilterDataHR e = new EcgFilterDataHR();
        e.setRecordtime(bean.getTime());
        e.setExternalid(bean.getAccountId());
        e.setGroupid(bean.getGroupId());
        try {
            File attachment = File.createTempFile("upload_ecg_filter_data_" + bean.getTime(), null, Utils.getApp().getCacheDir());
            if (!FileUtils.writeBytes(bean.getEcgData().getBytes(), attachment)) {
                return null;
            }
            e.ecgFilterData = attachment.getCanonicalPath();
        } catch (IOException ioException) {
            LogUtils.e(TAG, "生成ecg滤波文件失败");
            return null;
        }
        return e;
    }
}
