package com.huawei.hiresearch.bridge.model.response.bridge;

import com.huawei.hiresearch.bridge.model.bridge.ArticleInfo;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one page of articles of one type.
 */
public class ArticleListResp extends HttpMessageResponse {
    private List<ArticleInfo> data;
    private boolean hasMore;

    public List<ArticleInfo> getData() {
        return data;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
