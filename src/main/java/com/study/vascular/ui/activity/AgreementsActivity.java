/*
 * Shows links to the user agreement and the privacy statement, taking their URLs from informed
 * consents cached as JSON under the preference key "LocalInformedConsents". When that cache is
 * empty and a network is available, the presenter fetches the consents. The success callback
 * writes them to the cache and fills both URL fields. A tap on either link opens the matching URL
 * in CustomWebViewActivity, and both fields stay null until the cache or the fetch supplies them.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.ui.detect.contract.AgreementContract;
import com.study.vascular.ui.detect.presenter.AgreementPresenter;
import com.study.vascular.utils.AgreementUtils;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.utils.SpUtils;
import com.study.vascular.utils.ToastUtils;

import java.util.List;

public class AgreementsActivity extends BaseActivity implements AgreementContract.View {

    private AgreementContract.Presenter presenter;
    private String userAgreementUrl;
    private String privacyStatementUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_list;
    }

    @Override
    public void parseIntent(Intent intent) {
        presenter = new AgreementPresenter();
        addCallback(presenter);
    }

    @Override
    public void initViews() {
        setTitle(R.string.user_protocol);
        String localInformedConsents = SpUtils.getString("LocalInformedConsents", "");
        if (TextUtils.isEmpty(localInformedConsents)) {
            LogUtils.i(tag, " initData 协议丢失");
            // Without a network the fetch is skipped and only a toast is shown, so both URLs stay
            // null for this screen.
            if (NetworkUtils.isNetworkAvailable()) {
                showLoading();
                presenter.loadInformedConsents();
            } else {
                LogUtils.i(tag, "onCheckSignInProject isSignIn is false " + getString(R.string.base_no_network));
                ToastUtils.showLongResToast(R.string.base_no_network);
            }
        } else {
            List<InformedConsent> informedConsents = AgreementUtils.parseInformedConsents(localInformedConsents);
            // Order matters: entry 0 gives the user agreement URL and entry 1 the privacy
            // statement URL, so the stored list must hold at least two consents.
            userAgreementUrl = informedConsents.get(0).getUrl();
            privacyStatementUrl = informedConsents.get(1).getUrl();
        }
    }


    @OnClick({R.id.tv_user_agreement, R.id.tv_privacy_statement})
    public void onViewClicked(View view) {
        // ClickFilter drops rapid repeat taps, so a double tap cannot start the web view twice.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_user_agreement:
                CustomWebViewActivity.start(this, getString(R.string.statement_1), userAgreementUrl, 2);
                break;
            case R.id.tv_privacy_statement:
                CustomWebViewActivity.start(this, getString(R.string.statement_4), privacyStatementUrl, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInformedConsentsFail(String errorMsg, String type) {
        LogUtils.i(tag, "onGetInformedConsentsFail errorMsg " + errorMsg + " type " + type);
        hideLoading();
        ToastUtils.showLongResToast(R.string.net_error_msg);
    }

    @Override
    public void onInformedConsentsSuccess(List<InformedConsent> informedConsents) {
        hideLoading();
        LogUtils.i(tag, "onGetInformedConsentsSuccess informedConsents " + informedConsents);
        // Caching the list as JSON lets later openings skip the network, because initViews parses
        // this same key back through AgreementUtils.
        SpUtils.putString("LocalInformedConsents", new Gson().toJson(informedConsents));
        userAgreementUrl = informedConsents.get(0).getUrl();
        privacyStatementUrl = informedConsents.get(1).getUrl();
    }

}
