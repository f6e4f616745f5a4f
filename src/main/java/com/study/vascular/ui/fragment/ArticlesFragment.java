/*
 * Shows a paged list of articles of one type and opens the tapped article in a web view.
 * ArticlesPresenter fetches the data and reports back through the ArticleView methods below.
 * parseArguments must run first, because it creates both the presenter and the adapter. After
 * that, onCreateView registers the presenter and initViews attaches the adapter. The first page
 * comes from the network when online and from the cache when offline. Further pages load only
 * online. Each presenter callback hides the loading indicator before it updates the list or shows
 * the failure.
 */
package com.study.vascular.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.bridge.ArticleInfo;
import com.huawei.hiresearch.bridge.model.response.bridge.PresignConstrainedUrlInfoResp;
import com.huawei.hiresearch.bridge.provider.CommonProvider;
import com.makeramen.roundedimageview.RoundedImageView;
import com.study.common.http.ErrorMsg;
import com.study.common.log.LogUtils;
import com.study.common.statistics.Analytics;
import com.study.vascular.R;
import com.study.vascular.base.ListFragment;
import com.study.vascular.ui.activity.CustomWebViewActivity;
import com.study.vascular.ui.detect.contract.ArticlesContract;
import com.study.vascular.ui.detect.presenter.ArticlesPresenter;
import com.study.vascular.ui.recycler.ListItemDecoration;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.ImageLoader;
import com.study.vascular.utils.NetworkUtils;

import java.util.List;

public class ArticlesFragment extends ListFragment<ArticleInfo> implements ArticlesContract.ArticleView<ArticleInfo> {

    /**
     * Article category, read from the "type" argument and passed to the presenter on every load.
     */
    private int articleType;
    private ArticlesContract.ArticlePresenter presenter;

    /**
     * Stores the type under "type"; parseArguments reads it back, with 0 as the default when it is
     * absent.
     */
    public static ArticlesFragment newInstance(int type) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on parseArguments having already run, since that is where presenter is created;
        // otherwise null would be registered here.
        addCallback(presenter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void parseArguments(Bundle arguments) {
        if (arguments != null) {
            articleType = arguments.getInt("type", 0);
        }

        LogUtils.i(tag, "type:" + articleType);

        presenter = new ArticlesPresenter();
        // The adapter wraps mDataList from the base class, so it renders whatever that list holds.
        mAdapter = new ArticleListAdapter(R.layout.item_healthy_news, mDataList);
    }

    @Override
    public void initViews(View rootView) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable drawable = getActivity().getDrawable(R.drawable.divider_article_list);
        mRecyclerView.addItemDecoration(new ListItemDecoration(getActivity(), drawable));

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Every branch that follows ends in a presenter callback that calls hideLoading.
        showLoading();

        if (NetworkUtils.isNetworkAvailable()) {
            // mPage comes from the base class and selects which page to request.
            presenter.loadArticles(articleType, mPage);
        } else {
            presenter.loadCachedArticles(articleType, mPage);
        }
    }

    @Override
    protected void loadMore() {
        // Unlike initData, paging has no cache fallback. When offline it ends the loading state
        // and shows the same failure as showNoNetwork.
        if (NetworkUtils.isNetworkAvailable()) {
            presenter.loadArticles(articleType, mPage);
        } else {
            hideLoading();
            onLoadFailed();
            NetworkUtils.showNoNetworkTip(getActivity());
        }
    }

    @Override
    protected void onItemClick(ArticleInfo data, int position) {
        super.onItemClick(data, position);
        // Logs a VIEW_CONTENT analytics event carrying the article's type and id.
        if (data != null) {
            Bundle params = new Bundle();
            params.putString("ARTICLE_TYPE", data.getType());
            params.putString("ARTICLE_ID", data.getArticleId());
            Analytics.getInstance().logEvent("VIEW_CONTENT", params);
        }
        // Opens the article URL with its title as the web view heading.
        CustomWebViewActivity.start(getContext(), data.getTitle(), data.getUrl(), 1);
    }

    @Override
    public void showArticles(List<ArticleInfo> list, boolean hasMore) {
        hideLoading();
        // hasMore tells the base list whether further pages may be requested.
        setListData(list, hasMore);
    }

    @Override
    public void showError(ErrorMsg errorMsg) {
        hideLoading();
        showErrorMsg(errorMsg);
    }

    @Override
    public void showNoNetwork() {
        hideLoading();
        onLoadFailed();
        NetworkUtils.showNoNetworkTip(getActivity());
    }

    private class ArticleListAdapter extends BaseQuickAdapter<ArticleInfo, BaseViewHolder> {

        /**
         * Obtained once per adapter from BridgeManager2 for AppConfig.APP_ID and reused for every
         * row's thumbnail request.
         */
        private CommonProvider commonProvider;

        ArticleListAdapter(int layoutResId, @Nullable List<ArticleInfo> data) {
            super(layoutResId, data);
            commonProvider = BridgeManager2.getInstance(AppConfig.APP_ID).getCommonProvider();

        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleInfo item) {
            bindArticle(helper, item);
        }

        /**
         * The title is always set. The cover source depends on connectivity at the moment the row
         * is bound.
         */
        protected void bindArticle(BaseViewHolder helper, ArticleInfo item) {
            helper.setText(R.id.tv_news_title, item.getTitle());

            RoundedImageView roundedImageView = helper.getView(R.id.iv_news_cover);
            String articleId = item.getArticleId();
            if (NetworkUtils.isNetworkAvailable()) {
                // 已联网，加载网络缩略图
                loadThumbnail(articleId, roundedImageView, articleId);
            } else {
                // 未联网，加载本地缩略图
                loadCover(item.getUrl(), roundedImageView, articleId);
            }
        }

        /**
         * Requests a presigned URL for the article's "thumbnail" object. The response arrives
         * asynchronously in onThumbnailResp, and a failed request goes to onThumbnailError. The
         * article id is passed through as the image signature.
         */
        private void loadThumbnail(String articleId, ImageView view, String signature) {
            commonProvider.getPresignConstrainedObjectURL(articleId, "thumbnail")
                    .subscribe(resp -> onThumbnailResp(view, signature, resp),
                            throwable -> onThumbnailError(view, throwable));
        }

        /**
         * A successful response loads the returned URL as the cover; any other response shows the
         * error drawable.
         */
        private void onThumbnailResp(ImageView view, String signature, PresignConstrainedUrlInfoResp resp) throws Exception {
            // 获取缩略图成功，加载网络Cover
            // 获取缩略图失败，替换“获取缩略图失败”的文字图标
            if (resp.getSuccess()) {
                loadCover(resp.getData().getUrl(), view, signature);
            } else {
                view.setImageResource(R.drawable.articl_error);
            }
        }

        private void onThumbnailError(ImageView view, Throwable throwable) throws Exception {
            // 请求异常，替换“获取缩略图失败”的文字图标
            view.setImageResource(R.drawable.articl_error);
        }

        /**
         * Hands the URL, the two drawables and the signature to ImageLoader, then targets the
         * given view.
         */
        private void loadCover(String url, ImageView view, String signature) {
            ImageLoader.load(activity, url, R.drawable.ic_banner_small, R.drawable.articl_error, signature).into(view);
        }
    }
}
