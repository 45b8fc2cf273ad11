/*
 * Watches a RecyclerView's scroll events and tells one OnScrollToBottomListener when the last item
 * is on screen, or when every item fits on screen at once. It needs a LinearLayoutManager, fetched
 * and cached on the first scroll, and stores the outcome in isLastItem for later queries. With
 * isListenScrollChange set to false, the callbacks stop and isLastItem keeps its last value.
 */
package com.sybevik.jianshu.widget.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import jianshu.foundation.util.Logger;

public class PageOnScrollListener extends RecyclerView.OnScrollListener {

    public interface OnScrollToBottomListener {
        void onToBottom(View scrollView);
        void onNotFillOnePage(View scrollView);
    }

    /***
     *  when false, scroll changes are ignored
     */
    private boolean isListenScrollChange = true;

    public void setIsListenScrollChange(boolean isListenScrollChange) {
        this.isListenScrollChange = isListenScrollChange;
    }

    private LinearLayoutManager linearLayoutManager;

    private boolean isLastItem;
    /**
     * Overwritten on every handled scroll; child count is taken as the number of visible items.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    private OnScrollToBottomListener onScrollToBottomListener;

    public void setOnScrollToBottomListener(OnScrollToBottomListener onScrollToBottomListener) {
        this.onScrollToBottomListener = onScrollToBottomListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (isListenScrollChange) {
            if (linearLayoutManager == null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager;
                } else {
                    // Any other layout manager throws on the first scroll event.
                    throw new IllegalArgumentException(" LayoutManager not instance of LinearLayoutManager ");
                }
            }

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = linearLayoutManager.getItemCount();
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            // Every item is attached and the first is at position 0, e.g. 3 items with 3 children;
            // a list with one item or none never reports this case.
            if (firstVisibleItem == 0 && visibleItemCount == totalItemCount && totalItemCount > 1) {
                Logger.warn(this,"---not fill one page---");
                isLastItem = true;
                if (onScrollToBottomListener != null) {
                    onScrollToBottomListener.onNotFillOnePage(recyclerView);
                }
            }
            else if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                Logger.log(this,"---to bottom---");
                isLastItem = true;
                if (onScrollToBottomListener != null) {
                    onScrollToBottomListener.onToBottom(recyclerView);
                }
            } else {
                isLastItem = false;
            }
        }
    }

    public boolean isLastItem() {
        return isLastItem;
    }

}
