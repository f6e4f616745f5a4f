package com.huawei.hiresearch.bridge.model.bridge;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): one article of the discover tab.
 */
public class ArticleInfo {
    private String articleId;
    private String type;
    private String title;
    private String url;

    public String getArticleId() {
        return articleId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
