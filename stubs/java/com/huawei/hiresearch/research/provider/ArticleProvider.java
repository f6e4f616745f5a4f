package com.huawei.hiresearch.research.provider;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.model.response.bridge.ArticleListResp;
import com.huawei.hiresearch.bridge.model.response.bridge.BannerResp;

import io.reactivex.Observable;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): articles and banners of the project.
 */
public class ArticleProvider {
    /** Needs a valid session: without one the reply is unsuccessful with code 401. */
    public Observable<BannerResp> getBannerList2() {
        return BridgeClient.observe("/banners", null, BannerResp.class);
    }

    /** Page numbers start at 1. */
    public Observable<ArticleListResp> getArticleList(String type, int page, int pageSize) {
        return BridgeClient.observe("/articles?type=" + type + "&page=" + page + "&pageSize=" + pageSize, null, ArticleListResp.class);
    }
}
