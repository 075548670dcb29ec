/*
 * Requests the next page from a grid-backed RecyclerView once scrolling nears the end of the
 * loaded items, through the abstract onLoadMore.
 */
package com.briderio.videostatusmaker.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This RecyclerView listener will help us for ending scrolling pagination
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        RecyclerView.Adapter adapter = null;
        if (recyclerView != null) {
            adapter = recyclerView.getAdapter();
        }

        int totalItemCount=0;
        if(adapter != null){
            totalItemCount = adapter.getItemCount();
        }
        int firstVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // mLoading stays true until the adapter's count grows past the last recorded total, so
        // onLoadMore fires once per page of new items.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        // Example: with 40 items, 8 children visible and first visible position 28, 40 - 8 = 32 is
        // at most 28 + 5 = 33, so the next page is requested.
        int visibleThreshold = 5;
        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();
            mLoading = true;
        }
    }

    public abstract void onLoadMore();
}
