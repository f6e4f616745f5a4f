/*
 * Pairs a banner view that can go on or redirect with a presenter base whose loadData starts the
 * work.
 */
package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;

public interface BannerContract {

    interface BannerView extends BaseView {
        void showNext();

        void showRedirect();
    }

    abstract class BannerBasePresenter extends BasePresenter<BannerView> {

        public abstract void loadData();

    }

}
