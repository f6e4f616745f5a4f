/*
 * Requests one page of ten articles of a type, shows it, and appends it to a per-type JSON list in
 * shared preferences. A network error falls back to that stored list. Page 1 restarts the stored
 * list, so it holds the pages from the latest reload onward.
 */
package com.study.vascular.ui.detect.presenter;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiresearch.bridge.model.bridge.ArticleInfo;
import com.huawei.hiresearch.bridge.model.response.bridge.ArticleListResp;
import com.huawei.hiresearch.research.ResearchManager2;
import com.study.common.http.ErrorMsg;
import com.study.vascular.ui.detect.contract.ArticlesContract;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads articles page by page from the research platform and keeps the pages loaded so far, per
 * type, for offline use.
 */
public class ArticlesPresenter extends ArticlesContract.ArticlePresenter {
    private static final int PAGE_SIZE = 10;

    @Override
    public void loadArticles(int type, int page) {
        addSubscription(ResearchManager2.getInstance(AppConfig.APP_ID).getArticleProvider()
                .getArticleList(String.valueOf(type), page, PAGE_SIZE)
                .subscribe(resp -> onArticles(type, page, resp), error -> loadCachedArticles(type, page)));
    }

    private void onArticles(int type, int page, ArticleListResp resp) {
        if (mView == null) {
            return;
        }
        // A reply without success shows the error and leaves the cache as it was.
        if (!resp.getSuccess()) {
            mView.showError(new ErrorMsg(resp.getCode(), resp.getMessage()));
            return;
        }
        // Page 1 starts from an empty list and later pages extend what is stored: after pages 1
        // and 2 of ten each, the cache holds twenty entries, which is why only page 1 replays it
        // offline.
        List<ArticleInfo> cached = page == 1 ? new ArrayList<>() : readCache(type);
        cached.addAll(resp.getData());
        SpUtils.putString(cacheKey(type), GsonUtils.getGson().toJson(cached));
        mView.showArticles(resp.getData(), resp.isHasMore());
    }

    /** The cache holds the pages loaded so far as one list: it is shown for page 1 only. */
    @Override
    public void loadCachedArticles(int type, int page) {
        if (mView == null) {
            return;
        }
        if (page == 1) {
            mView.showArticles(readCache(type), false);
        }
        mView.showNoNetwork();
    }

    private List<ArticleInfo> readCache(int type) {
        // A missing key reads as an empty JSON array; Gson yields null for some inputs, such as a
        // literal null, hence the fallback.
        List<ArticleInfo> list = GsonUtils.getGson().fromJson(SpUtils.getString(cacheKey(type), "[]"),
                new TypeToken<List<ArticleInfo>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private static String cacheKey(int type) {
        return "articles_" + type;
    }
}
