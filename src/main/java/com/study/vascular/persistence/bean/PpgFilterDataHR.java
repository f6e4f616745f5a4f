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
 * Filtered PPG samples of one measurement. Uploaded, ppgFilterData is the path of a file holding the
 * samples as a JSON list; listed back from the platform, it is that file's text.
 */
@HiResearchMetadata(name = "ppg_filter_data", version = "1")
public class PpgFilterDataHR extends HiResearchBaseMetadata {
    private static final String TAG = PpgFilterDataHR.class.getSimpleName();

    @HiResearchAttachmentField(name = "ppgFilterData")
    private String ppgFilterData;

    public String getPpgFilterData() {
        return ppgFilterData;
    }

    public long getTime() {
        return getRecordtime();
    }

    /**
     * null when the bean has no samples or the file cannot be written.
     */
    public static PpgFilterDataHR createPpgFilterDataHR(PpgBean bean) {
        if (bean.getPpgData() == null) {
            return null;
        }
        PpgFilterDataHR e = new PpgFilterDataHR();
        e.setRecordtime(bean.getTime());
        e.setExternalid(bean.getAccountId());
        e.setGroupid(bean.getGroupId());
        try {
            File attachment = File.createTempFile("upload_ppg_filter_data_" + bean.getTime(), null, Utils.getApp().getCacheDir());
            if (!FileUtils.writeBytes(bean.getPpgData().getBytes(), attachment)) {
                return null;
            }
            e.ppgFilterData = attachment.getCanonicalPath();
        } catch (IOException ioException) {
            LogUtils.e(TAG, "生成ppg滤波文件失败");
            return null;
        }
        return e;
    }
}
