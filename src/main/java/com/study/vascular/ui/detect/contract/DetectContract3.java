package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;

/**
 * The presenter's loadData decides whether the view receives showNext or showRedirect.
 */
public interface DetectContract3 {

    interface DetectView extends BaseView {
        void showNext();

        void showRedirect();
    }

    abstract class DetectPresenter extends BasePresenter<DetectView> {

        public abstract void loadData();

    }

}
