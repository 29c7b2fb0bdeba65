package com.zentavo.zentavo.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onScrolledToEnd when the user scrolls down to the last item, once for each item count,
 * so a page that adds rows can be followed by the next one.
 */
public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private int lastCount = -1;

    public EndlessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (dy > 0 && count != lastCount && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            lastCount = count;
            onScrolledToEnd();
        }
    }

    public abstract void onScrolledToEnd();
}
