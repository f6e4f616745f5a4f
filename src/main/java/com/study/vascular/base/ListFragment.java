/*
 * Pages a list. The scroll listener calls loadMore once the RecyclerView cannot scroll further
 * down. The subclass answers with setListData, or with onLoadFailed or showErrorMsg, and each of
 * these clears the loading flag so the next bottom reach can load again. mPage starts at 1 and
 * grows by one per delivered page; page 1 replaces the list instead of appending.
 */
package com.study.vascular.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.study.common.http.ErrorMsg;
import com.study.vascular.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: subclasses set mAdapter over mDataList; reaching the end of the list asks for page
 * mPage through loadMore().
 */
public abstract class ListFragment<T> extends BaseFragment {
    protected BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected List<T> mDataList = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected int mPage = 1;
    /**
     * False until the first setListData, so scrolling never calls loadMore before page 1 has
     * arrived; the first page has to be requested by other means.
     */
    private boolean hasMore;
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    /**
     * mAdapter must already be set when this runs, or the listener registration throws a
     * NullPointerException.
     */
    @Override
    public void initListeners(View rootView) {
        mAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(mDataList.get(position), position));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) false means the bottom is reached; the loading flag
                // blocks repeat calls from further scroll events while a page is in flight.
                if (hasMore && !loading && !recyclerView.canScrollVertically(1)) {
                    loading = true;
                    loadMore();
                }
            }
        });
    }

    protected abstract void loadMore();

    protected void onItemClick(T data, int position) {
    }

    /**
     * Example: with mPage 1, the old items are cleared, the list is appended and mPage becomes 2,
     * so the next loadMore asks for page 2. A failure leaves mPage unchanged, so the same page is
     * asked for again.
     */
    protected void setListData(List<T> list, boolean hasMore) {
        if (mPage == 1) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mPage++;
        this.hasMore = hasMore;
        loading = false;
    }

    protected void onLoadFailed() {
        loading = false;
    }

    protected void showErrorMsg(ErrorMsg errorMsg) {
        onLoadFailed();
        showToast(errorMsg.getMessage());
    }
}
