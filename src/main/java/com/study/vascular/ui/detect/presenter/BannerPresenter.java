/*
 * Fetches the banner list and turns the outcome into one view call. A successful response, a
 * failed response whose code is outside DialogUtils.REDIRECT_CODES, and a request error all lead
 * to showNext. Only a failed response whose code is in that set leads to showRedirect.
 */
package com.study.vascular.ui.detect.presenter;

import com.huawei.hiresearch.bridge.model.response.bridge.BannerResp;
import com.huawei.hiresearch.research.ResearchManager2;
import com.study.common.log.LogUtils;
import com.study.vascular.ui.detect.contract.BannerContract;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.DialogUtils;

public class BannerPresenter extends BannerContract.BannerBasePresenter {

  @Override
  public void loadData() {
    // The subscription goes to the base presenter's addSubscription. The response only decides the
    // next screen, and its banner content is never read here.
    addSubscription(ResearchManager2.getInstance(AppConfig.APP_ID).getArticleProvider().getBannerList2()
        .subscribe(resp -> handleBannerResp(resp), error -> {
          handleBannerError(error);
        }));
  }

  private void handleBannerResp(BannerResp resp) throws Exception {
    if (resp.getSuccess()) {
      LogUtils.i(TAG, " onValid resp ");
      proceed();
    } else {
      LogUtils.i(TAG, " onInValid resp " + resp.toString());
      if (DialogUtils.REDIRECT_CODES.contains(resp.getCode())) {
        redirect();
      } else {
        proceed();
      }
    }
  }

  private void handleBannerError(Throwable error) throws Exception {
    LogUtils.i(TAG, " onInValid msg " + error.getMessage());
    proceed();
  }

  /**
   * Both view calls are skipped when mView is null, so a result that arrives with no view attached
   * is dropped.
   */
  private void proceed() {
    if (mView != null) {
      mView.showNext();
    }
  }


  private void redirect() {
    if (mView != null) {
      mView.showRedirect();
    }
  }
}
