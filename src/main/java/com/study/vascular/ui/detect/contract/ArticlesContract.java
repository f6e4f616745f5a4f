package com.study.vascular.ui.detect.contract;

import com.huawei.hiresearch.bridge.model.bridge.ArticleInfo;
import com.study.common.http.ErrorMsg;
import com.study.vascular.base.BasePresenter;
import com.study.vascular.base.BaseView;

import java.util.List;

/**
 * The discovery tab's article lists, a page at a time from the research platform or its cache.
 */
public interface ArticlesContract {

    interface ArticleView<T> extends BaseView {
        void showArticles(List<T> list, boolean hasMore);

        void showError(ErrorMsg errorMsg);

        void showNoNetwork();
    }

    abstract class ArticlePresenter extends BasePresenter<ArticleView<ArticleInfo>> {
        public abstract void loadArticles(int type, int page);

        public abstract void loadCachedArticles(int type, int page);
    }
}
