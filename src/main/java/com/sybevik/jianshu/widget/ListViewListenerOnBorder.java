/*
 * Wraps a ListView so that scrolling to its top or bottom edge asks an OnScrollToBorderListener
 * for another page. A setListenerOn* call enables a side and installs one shared scroll listener.
 * onScroll checks each enabled side's loading and border flags before calling toTop or toBottom
 * with that side's page counter. The caller answers each request with setFinishLoad, which
 * advances the counter and clears the loading flag. It may also call setToBorder to stop requests
 * once a page comes back short, and reset() rewinds everything for a fresh list.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrovan.haruki.R;

import jianshu.foundation.util.Logger;

/**
 * 1、该类主要是封装listview滑动到底部或头部的监听事件，只有一个可用的监听
 * 2、如果外部需要监听滚动事件，那么需要注意该处添加的OnScrollListener不会出之后，需要使用{@link ListViewListenerOnBorder#setOnScrollPassListener(OnScrollPassListener)}
 *      类似ListView的onScroll()，SetOnScrollPassListener()传过去的OnScrollListener的onScroll()也会被调
 */
public class ListViewListenerOnBorder extends ListView {

    /**
     * Chooses which side setFinishLoad and setToBorder act on; setToBorder also accepts null to
     * mean both sides.
     */
    public enum ORIENTATION {
        TOP, BOTTOM
    }

    /**
     * Set only by the setListenerOn* methods and never cleared here, so once a side is enabled it
     * stays enabled.
     */
    private boolean isLisOnTop, isLisOnBottom;//按需设置
    /**
     * True from the moment a request goes out until a successful setFinishLoad or reset(); while
     * true no new request fires for that side, and setFinishLoad with false leaves it true.
     */
    private boolean loadingTop, loadingBottom;//是否加载上下一页的标志位
    /**
     * Set by setToBorder when a page came back short; while true the side sends no requests.
     */
    private boolean toTopBoder, toBottomBoder;//是否到底或顶的标志位
    /**
     * Page numbers handed to the listener: topPage starts at 1 and bottomPage at 0, but reset()
     * puts both at 1, and each successful load adds one.
     */
    private int topPage = 1, bottomPage;//偏移量标志位
    private boolean isAutoLoadNextPage;//一页内容太少，不能滚动时是否允许加载下一页
    private View headerView, footView;
    private Context mContext;
    /**
     * Only one listener is kept, so enabling the second side replaces the listener given for the
     * first.
     */
    private OnScrollToBorderListener borderListener;
    private OnScrollPassListener onScrollPassListener;

    /**
     * Receives every event the internal listener gets, since calling setOnScrollListener directly
     * would replace the listener this class depends on.
     */
    public void setOnScrollPassListener(OnScrollPassListener onScrollPassListener) {
        this.onScrollPassListener = onScrollPassListener;
    }

    public ListViewListenerOnBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewListenerOnBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewListenerOnBorder(Context context) {
        super(context);
    }


    /**
     * The footer is added only when the list has no footers yet, and it starts hidden so it shows
     * only while a request is outstanding. setOnScrollListener replaces any listener set before.
     */
    public void setListenerOnBottom(Context context, boolean isAutoLoadNextPage, boolean showFootView, OnScrollToBorderListener borderListener) {
        this.isLisOnBottom = true;
        this.mContext = context;
        this.isAutoLoadNextPage = isAutoLoadNextPage;
        this.borderListener = borderListener;
        if (showFootView && getFooterViewsCount() == 0) {
            footView = android.view.View.inflate(mContext.getApplicationContext(), R.layout.footview_load_more, null);
            addFooterView(footView, "foot", false);
            footView.setVisibility(GONE);
        }

        setOnScrollListener(onScrollListener);
    }

    /**
     * Uses the same footer-count check and layout as the bottom side; the inflated view is kept in
     * headerView, which onScroll shows when a top request fires.
     */
    public void setListenerOnTop(Context context, boolean isAutoLoadNextPage, boolean showHeadView, OnScrollToBorderListener borderListener) {
        this.isLisOnTop = true;
        this.mContext = context;
        this.isAutoLoadNextPage = isAutoLoadNextPage;
        this.borderListener = borderListener;
        if (showHeadView && getFooterViewsCount() == 0) {
            headerView = android.view.View.inflate(mContext.getApplicationContext(), R.layout.footview_load_more, null);
            addFooterView(headerView, "head", false);
            headerView.setVisibility(GONE);
        }

        setOnScrollListener(onScrollListener);
    }

    private OnScrollListener onScrollListener = new OnScrollListener() {

        // Set by the first touch-driven scroll so the initial layout pass alone loads nothing; the
        // bottom branch clears it after firing, so each further bottom page needs a new drag.
        boolean hasTouched = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (onScrollPassListener != null) {
                onScrollPassListener.onScrollStateChanged(view, scrollState);
            }

            //表示用户在滚动屏幕
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                hasTouched = true;
            }

            switch (scrollState) {
                case SCROLL_STATE_FLING://表示列表已经被用户自动的推动了
                    break;
                case SCROLL_STATE_TOUCH_SCROLL://表示列表正在手势滑动
                    break;
                case SCROLL_STATE_IDLE://表示列表已经停止了滚动
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Logger.verbose(ListViewListenerOnBorder.this, " firstVisibleItem = " + firstVisibleItem + " visibleItemCount = " + visibleItemCount + " totalItemCount = " + totalItemCount);

            if (onScrollPassListener != null) {
                onScrollPassListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            Logger.debug(ListViewListenerOnBorder.this, hasTouched + "  \n "+ isLisOnTop + "  " + loadingTop + "  " + toTopBoder + "  \n " + isLisOnBottom + "  " + loadingBottom +"  " + toBottomBoder);

            // After a touch, a top request fires when the first attached child's top edge is at
            // exactly 0 pixels; a child partly scrolled off, with a top of -5 for example, does
            // not trigger it.
            if (isLisOnTop && !loadingTop && !toTopBoder) {
                if (hasTouched) {
                    final View firstCell = view.getChildAt(0);
                    if (Logger.isDebug() && firstCell != null) {
                        Logger.verbose(ListViewListenerOnBorder.this, "top : " + firstCell.getTop());
                    }
                    if (firstCell != null && firstCell.getTop() == 0) {
                        Logger.info(ListViewListenerOnBorder.this, "load top next page : " + topPage);
                        if (headerView != null) headerView.setVisibility(VISIBLE);
                        loadingTop = true;
                        borderListener.toTop(view, topPage);
                    }
                }
            }


            if (isLisOnBottom && !loadingBottom && !toBottomBoder) {
                //如果不判断hasTouched，一开始就会触发一次底部的请求，该标志位可以人为避免第一次请求
                if (hasTouched && (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount)) {

                    Logger.info(ListViewListenerOnBorder.this, "load next page : " + (null != footView ? footView.getVisibility() : -1));
                    if (null != footView)
                        footView.setVisibility(VISIBLE);
                    loadingBottom = true;
                    borderListener.toBottom(view, bottomPage);
                    hasTouched = false;//需用户再次滑动才会触发下一次加载
                }
            }

            // Covers lists too short to scroll, where no touch scroll happens: first 0, visible 3,
            // total 3 qualifies, while an empty list with total 0 is excluded. Each side still
            // obeys its loading and border flags.
            if (isAutoLoadNextPage && firstVisibleItem == 0 && visibleItemCount == totalItemCount && totalItemCount != 0) {
                //如果不能滚动，说明展示的内容少，那么自动加载下一页即可
                Logger.verbose(ListViewListenerOnBorder.this, "\u4e0d\u80fd\u6eda\u52a8");
                if (isLisOnTop && !loadingTop && !toTopBoder) {
                    Logger.verbose(ListViewListenerOnBorder.this, "auto loading next top page");
                    if (headerView != null) headerView.setVisibility(VISIBLE);
                    loadingTop = true;
                    borderListener.toTop(view, topPage);
                }
                if (isLisOnBottom && !loadingBottom && !toBottomBoder) {
                    Logger.verbose(ListViewListenerOnBorder.this, "auto loading next bottom page");
                    if (null != footView)
                        footView.setVisibility(VISIBLE);
                    loadingBottom = true;
                    borderListener.toBottom(view, bottomPage);
                }
            }
        }
    };

    public int getBottomPage() {
        return bottomPage;
    }

    public int getTopPage() {
        return topPage;
    }

    /**
     * 加载完成后调用，count表示是否加载成功
     * 如果加载成功，偏移加1，否则不加
     */
    public void setFinishLoad(boolean count, ORIENTATION orientation) {
        if (count) {
            switch (orientation) {
                case TOP:
                    topPage++;
                    loadingTop = false;
                    break;
                case BOTTOM:
                    bottomPage++;
                    loadingBottom = false;
                    break;
            }
        }
        setFootViewVisible(false, false);
        Logger.debug(ListViewListenerOnBorder.this, "setFinishLoad : " + count + " bottomPage = " + bottomPage + "  topPage = " + topPage);
    }

    /**
     * Acts like the two-argument form applied to both sides: on success each counter goes up by
     * one and both loading flags clear.
     */
    public void setFinishLoad(boolean count) {
        if (count) {
            bottomPage++;
            loadingTop = false;
            topPage++;
            loadingBottom = false;
        }
        setFootViewVisible(false, false);
        Logger.debug(ListViewListenerOnBorder.this, "setFinishLoad : " + count + " bottomPage = " + bottomPage + "  topPage = " + topPage);
    }


    public boolean isToTopBoder() {
        return toTopBoder;
    }

    public boolean isToBottomBoder() {
        return toBottomBoder;
    }

    /**
     * Marks the border when the returned count is below the page size. A count of 7 with pageCount
     * 10 gives true, while 10 gives false and clears the flag again. The footer is shown only
     * while more pages may follow.
     */
    public boolean setToBorder(int count, int pageCount, ORIENTATION orientation) {
        boolean isToBorder = false;
        if (count < pageCount) {
            isToBorder = true;
        }
        if (orientation == null) {
            toTopBoder = isToBorder;
            Logger.warn(ListViewListenerOnBorder.this, "============= to top border =======");
            toBottomBoder = isToBorder;
            Logger.warn(ListViewListenerOnBorder.this, "============= to bottom border =======");
        } else {
            switch (orientation) {
                case TOP:
                    toTopBoder = isToBorder;
                    Logger.warn(ListViewListenerOnBorder.this, "============= to top border =======");
                    break;
                case BOTTOM:
                    toBottomBoder = isToBorder;
                    Logger.warn(ListViewListenerOnBorder.this, "============= to bottom border =======");
                    break;
            }
        }
        setFootViewVisible(!isToBorder, false);
        return isToBorder;
    }

    /**
     * With a page size of 1, only an empty result (count 0) marks the border.
     */
    public boolean setToBorder(int count, ORIENTATION orientation) {
        return setToBorder(count, 1, orientation);
    }

    /**
     * Footer visibility and the enabled sides are left as they are.
     */
    public void reset() {
        toTopBoder = false;
        toBottomBoder = false;
        loadingBottom = false;
        loadingTop = false;
        bottomPage = 1;
        topPage = 1;
    }

    /**
     * @param isShowFootView true：显示footView，false:隐藏footView
     * @param isRemove       true：移除footView，false:只是隐藏footView
     */
    private void setFootViewVisible(boolean isShowFootView, boolean isRemove) {
        if (isShowFootView) {
            if (null != footView) {
                footView.setVisibility(VISIBLE);
            }
        } else {
            if (null != footView) {
                if (isRemove) {
                    removeFooterView(footView);
                    setFooterDividersEnabled(false);
                } else {
                    footView.setVisibility(GONE);
                    setFooterDividersEnabled(false);
                }
            }
        }
    }

    /**
     * offset为listview或者grieview的偏移量
     */
    public interface OnScrollToBorderListener {
        void toBottom(AbsListView view, int offset);

        void toTop(AbsListView view, int offset);
    }

    public interface OnScrollPassListener extends AbsListView.OnScrollListener {

    }
}
