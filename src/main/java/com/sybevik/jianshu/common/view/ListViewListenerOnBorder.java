/*
 * A ListView that asks a PageLoadListener for another page when the user drags to the top or
 * bottom edge, or when every item already fits on screen. Each scroll event first goes to an
 * optional pass-through listener, then through the edge checks in the internal listener. Each
 * request sets a per-edge loading flag that blocks repeat requests from that edge. The flag is
 * cleared only by setFinishLoad(true), which callers invoke after a load; that call also advances
 * both page counters and hides the footer.
 */
package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import jianshu.foundation.util.LogUtil;

public class ListViewListenerOnBorder extends ListView {

    public enum ORIENTATION {
        TOP, BOTTOM
    }

    /**
     * Receives the current topPage or bottomPage value as the page to fetch; the counters move
     * only in setFinishLoad.
     */
    public interface PageLoadListener {

        void loadTopPage(AbsListView view, int topPage);

        void loadBottomPage(AbsListView view, int bottomPage);
    }

    /**
     * The list keeps its own scroll listener, so callers who need scroll events register here
     * instead; events reach it before any edge check runs.
     */
    public interface OnScrollPassListener extends AbsListView.OnScrollListener {
    }

    private OnScrollPassListener scrollPassListener;                //传递上层的滚动监听器
    /**
     * topPage starts at 1 and bottomPage at 0, and a successful finish increments both together.
     */
    private int topPage = 1, bottomPage;                            //上下的页数
    private boolean autoLoadEnabled;                                //是否允许底部和顶部的自动加载
    private boolean topLoadEnabled;                                 //是否允许顶部
    private boolean bottomLoadEnabled;                              //是否允许底部
    /**
     * Set true when a request goes out; while true, that edge sends no further request.
     */
    private boolean topLoading, bottomLoading;                      //判断顶部和底部是否在加载中
    private boolean topEnded, bottomEnded;                          //判断顶部和底部是否结束加载了
    private View headerView;                                        //头部的加载部分
    private View footerView;                                        //底部的加载部分
    private PageLoadListener pageLoadListener;                      //顶部和底部加载的监听器

    public ListViewListenerOnBorder(Context context) {
        super(context);
    }

    public ListViewListenerOnBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewListenerOnBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The scroll listener is created and registered with the list here.
    {
        // This runs in every constructor right after super(...), so each instance has the
        // listener; a second setOnScrollListener call would replace it, which is why outside
        // listeners go through setOnScrollPassListener.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set only when a touch scroll starts, so onScroll calls caused by layout alone cannot
            // trigger the edge loads below; the bottom path clears it after a request, so another
            // bottom request needs a fresh drag.
            boolean userScrolling = false;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollPassListener != null) {
                    scrollPassListener.onScrollStateChanged(view, scrollState);
                }

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                LogUtil.logDebugFor(ListViewListenerOnBorder.this, " " + "firstVisibleItem = " + firstVisibleItem
                        + " visibleItemCount = " + visibleItemCount
                        + " totalItemCount = " + totalItemCount);
                if (scrollPassListener != null) {
                    scrollPassListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                LogUtil.logFor(ListViewListenerOnBorder.this, userScrolling
                        + "  \n " + topLoadEnabled + "  " + topLoading + "  " + topEnded
                        + "  \n " + bottomLoadEnabled + "  " + bottomLoading + "  " + bottomEnded);


                // The top edge counts as reached when the first visible child's top is exactly 0,
                // meaning the list is scrolled fully up.
                if (topLoadEnabled && !topLoading && !topEnded && userScrolling) {
                    View firstVisibleChild = view.getChildAt(0);
                    if (LogUtil.isEnabled()) {
                        LogUtil.logDebugFor(ListViewListenerOnBorder.this, "top : " + firstVisibleChild.getTop());
                    }
                    if (firstVisibleChild != null && firstVisibleChild.getTop() == 0) {
                        LogUtil.logWarnFor(ListViewListenerOnBorder.this, "load top next page : " + topPage);

                        if (headerView != null) {
                            headerView.setVisibility(VISIBLE);
                        }
                        topLoading = true;
                        pageLoadListener.loadTopPage(view, topPage);
                    }
                }

                // The last item is visible when first + visible == total, e.g. 15 + 5 == 20; total
                // > visible requires the content to overflow, so a list that fits entirely is left
                // to the auto-load branch.
                if (bottomLoadEnabled && !bottomLoading && !bottomEnded && userScrolling
                        && (firstVisibleItem + visibleItemCount == totalItemCount)
                        && (totalItemCount > visibleItemCount)) {
                    LogUtil.logWarnFor(ListViewListenerOnBorder.this, "load next page : " + footerView.getVisibility());
                    if (footerView != null) {
                        footerView.setVisibility(VISIBLE);
                    }
                    bottomLoading = true;
                    pageLoadListener.loadBottomPage(view, bottomPage);
                    userScrolling = false;
                }

                // All items fit, e.g. first 0 and 3 of 3 visible; total != 0 keeps an empty list
                // from firing. This branch ignores userScrolling, and one call may request both
                // edges.
                if (autoLoadEnabled && firstVisibleItem == 0 && visibleItemCount == totalItemCount && totalItemCount != 0) {
                    LogUtil.logDebugFor(ListViewListenerOnBorder.this, "不能滚动");
                    if (topLoadEnabled && !topLoading && !topEnded) {
                        LogUtil.logDebugFor(ListViewListenerOnBorder.this, "auto loading next top page");
                        if (headerView != null) {
                            headerView.setVisibility(VISIBLE);
                        }
                        topLoading = true;
                        pageLoadListener.loadTopPage(view, topPage);
                    }

                    if (bottomLoadEnabled && !bottomLoading && !bottomEnded) {
                        LogUtil.logDebugFor(ListViewListenerOnBorder.this, "auto loading next bottom page");
                        if (footerView != null) {
                            footerView.setVisibility(VISIBLE);
                        }
                        bottomLoading = true;
                        pageLoadListener.loadBottomPage(view, bottomPage);
                    }
                }
            }
        });
    }

    public int getBottomPage() {
        return bottomPage;
    }


    public int getTopPage() {
        return topPage;
    }

    /**
     * On success, both loading flags clear and both counters advance regardless of which edge
     * loaded, e.g. bottomPage 0 to 1 and topPage 1 to 2. On failure, flags and counters stay
     * unchanged. The footer is hidden in both cases.
     */
    public void setFinishLoad(boolean isSuccess) {
        if (isSuccess) {
            bottomPage++;
            topLoading = false;
            topPage++;
            bottomLoading = false;
        }

        updateFooter(false, false);
        LogUtil.logFor(ListViewListenerOnBorder.this, "setFinishLoad : "
                + isSuccess + " bottomPage = " + bottomPage + "  topPage = " + topPage);
    }

    public void setOnScrollPassListener(OnScrollPassListener listener) {
        scrollPassListener = listener;
    }

    /**
     * With loading true the footer is shown. Otherwise canUpdate chooses between detaching the
     * footer and hiding it with GONE; setFinishLoad uses the GONE path, so the footer stays
     * attached.
     */
    private void updateFooter(boolean loading, boolean canUpdate) {
        if (loading) {
            if (footerView != null)
                footerView.setVisibility(VISIBLE);
        } else {
            if (footerView != null) {
                if (canUpdate) {
                    removeFooterView(footerView);
                    setFooterDividersEnabled(false);
                } else {
                    footerView.setVisibility(GONE);
                    setFooterDividersEnabled(false);
                }
            }
        }
    }
}
