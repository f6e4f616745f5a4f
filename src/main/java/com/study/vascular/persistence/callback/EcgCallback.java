package com.study.vascular.persistence.callback;

import com.study.common.http.ErrorMsg;
import com.study.vascular.persistence.bean.EcgBean;
import com.study.vascular.persistence.bean.PpgBean;

import java.util.List;

/**
 * Filtered ECG and PPG samples fetched from the research platform.
 */
public interface EcgCallback {

    void onSuccess(List<EcgBean> list);

    void onFailure(ErrorMsg errorMsg);

    void onPpgSuccess(List<PpgBean> list);

    void onPpgFailure(ErrorMsg errorMsg);
}
