package com.huawei.hiresearch.research;

import com.huawei.hiresearch.research.provider.ArticleProvider;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): research content (articles, banners); one instance, whatever key names it.
 */
public final class ResearchManager2 {
    private static final ResearchManager2 INSTANCE = new ResearchManager2();
    private final ArticleProvider articleProvider = new ArticleProvider();

    private ResearchManager2() {
    }

    public static ResearchManager2 getInstance(String key) {
        return INSTANCE;
    }

    public ArticleProvider getArticleProvider() {
        return articleProvider;
    }
}
