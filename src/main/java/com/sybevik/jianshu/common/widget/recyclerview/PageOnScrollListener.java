/*
 * Watches a RecyclerView that uses a LinearLayoutManager and, on each scroll event, reports either
 * that every row fits on screen or that the last row has become visible. Counts are read fresh on
 * every call, and the callback is optional. Because onScrolled fires for every scroll step, a
 * callback can fire many times, and the receiver's own guards decide whether to act.
 */
package com.sybevik.jianshu.common.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jianshu.foundation.util.LogUtil;

/**
 * 滚动监听：判断列表是否未填满一屏，以及是否滚动到底部
 */
public class PageOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private PageScrollCallback callback;
    private boolean enabled = true;

    public void setCallback(PageScrollCallback callback) {
        this.callback = callback;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    int firstVisiblePosition; //当前屏幕看到的第一个 itemPosition
    int childCount; //屏幕可以一次性显示的 item 数量， 而非 dataSet 数量
    int itemCount;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!enabled) {
            return;
        }


        // The layout manager is looked up once, on the first enabled scroll, and cached; any other
        // manager type throws IllegalArgumentException.
        if (layoutManager == null) {
            RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
            if (rvLayoutManager instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) rvLayoutManager;
            } else {
                throw new IllegalArgumentException(" LayoutManager not instance of LinearLayoutManager ");
            }
        }

        // Attached children, including partly visible rows, are compared with the adapter count:
        // first visible 0 with 3 children and 3 items means every row is on screen, while the
        // itemCount > 1 test skips a list of one row.
        childCount = recyclerView.getChildCount();
        itemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        //是否填满一屏判断
        if (firstVisiblePosition == 0 && childCount == itemCount && itemCount > 1) {
            //说明一个页面尚未填满
            LogUtil.logVerboseFor(this, "---not fill one page---");
            if (callback != null) {
                callback.onNotFillOnePage(recyclerView);
            }
            // Returning here keeps a short list from also reporting the bottom in the same event.
            return;
        }

        //到底部的判断
        if (firstVisiblePosition + childCount == itemCount) {
            // E.g. first visible 5 plus 10 children equals 15 items, so the last row is on screen.
            LogUtil.logFor(this, "---to bottom---");
            if (callback != null) {
                callback.onReachBottom(recyclerView);
            }
        }

    }

    public interface PageScrollCallback {
        /**
         * 未填满一屏数据
         */
        void onNotFillOnePage(View view);

        /**
         * 滚动到整个 dataSet 数据尽头
         */
        void onReachBottom(View view);
    }
}
