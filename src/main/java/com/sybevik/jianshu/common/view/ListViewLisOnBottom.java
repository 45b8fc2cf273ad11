/*
 * A ListView that requests paged data when the user reaches the bottom. setupLoadMore installs a
 * scroll listener that calls OnBottomLoadListener.onLoadMore when the last row becomes visible
 * after a user scroll or fling. It also calls it straight away when every row fits on screen. The
 * upToLastPage and loadingMore flags block repeat requests. The caller reports back through
 * setFinishLoad, which clears loadingMore and advances page on success, and through an
 * updateUpToLastPage method, which switches the optional footer between the end tag and hidden.
 * The footer can also show a reload button that calls OnReloadListener. Scroll events go to the
 * pass-through and position listeners before the load check runs.
 */
package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public class ListViewLisOnBottom extends ListView {
    private OnScrollPassListener scrollPassListener;
    /**
     * While true, neither the scroll trigger nor the auto-load trigger requests data.
     */
    private boolean upToLastPage;
    /**
     * Set when onLoadMore is called and cleared only by setFinishLoad or resetLoadMore, so at most
     * one request is outstanding at a time.
     */
    private boolean loadingMore;
    /**
     * Starts at 2, returns to 2 in resetLoadMore, and goes up by one with each successful
     * setFinishLoad.
     */
    private int page = 2;
    private int scrollState;
    private Context context;
    /**
     * Null unless setupLoadMore ran with showFoot and found no footer. Every footer helper does
     * nothing while it is null.
     */
    private View footView;
    private OnReloadListener reloadListener;
    private OnPositionChangeListener positionChangeListener;

    @Deprecated
    private String lastId = "";

    public ListViewLisOnBottom(Context context) {
        super(context);
    }

    public ListViewLisOnBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewLisOnBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getLast_id() {
        return lastId;
    }

    public int getPage() {
        return page;
    }

    /**
     * A size of 0 ends paging and shows the end tag. A size of 5 keeps paging and hides the
     * footer.
     */
    public boolean updateUpToLastPage(int size) {
        if (size < 1) {
            upToLastPage = true;
            LogUtil.logVerboseFor(this, "=============isUpToLastPage=======");
        } else {
            upToLastPage = false;
        }

        if (upToLastPage) {
            showEndTag();
        } else {
            setFootViewVisible(false);
        }
        return upToLastPage;
    }

    /**
     * Paging ends only when pageSize is below realSize. For example, 10 against 12 ends it, while
     * 10 against 10 or 8 keeps it going.
     */
    public boolean updateUpToLastPageByCount(int pageSize, int realSize, boolean isOnePage) {
        if (pageSize < realSize){
            upToLastPage = true;
            LogUtil.logVerboseFor(this, "=============isUpToLastPage=======");
        }else {
            upToLastPage = false;
        }

        if (upToLastPage) {
            showEndTag();
        } else {
            setFootViewVisible(false);
        }
        return upToLastPage;
    }

    /**
     * Hiding also turns off footer dividers, and showing does not turn them back on.
     */
    private void setFootViewVisible(boolean flag) {
        if (footView != null) {
            if (flag) {
                footView.setVisibility(View.VISIBLE);
            } else {
                footView.setVisibility(GONE);
                setFooterDividersEnabled(false);
            }
        }
    }

    /**
     * A page below 1, or hasMore false, ends.
     */
    public boolean updateUpToLastPageFlag(int page, boolean hasMore) {
        // For example, page 3 with hasMore true keeps paging, while page 3 with hasMore false
        // shows the end tag.
        if (page < 1 || !hasMore) {
            upToLastPage = true;
            LogUtil.logVerboseFor(this, "=============isUpToLastPage=======");
        } else {
            upToLastPage = false;
        }

        if (upToLastPage) {
            showEndTag();
        } else {
            setFootViewVisible(false);
        }
        return upToLastPage;
    }

    /**
     * Both outcomes clear loadingMore so the next trigger can fire. Success moves page from 2 to
     * 3, for example, and failure hides the footer and leaves page unchanged.
     */
    public void setFinishLoad(boolean flag) {
        LogUtil.logFor(this, "setFinishLoad : " + flag + " page : " + (page));
        if (flag) {
            page += 1;
        }
        loadingMore = false;
        if (!flag) {
            setFootViewVisible(false);
        }
    }

    /**
     * The footer becomes visible in its loading state right away, before any scroll has triggered
     * a load.
     */
    public void resetLoadMore() {
        lastId = "";
        upToLastPage = false;
        loadingMore = false;
        page = 2;
        showLoadMoreState();
    }

    /**
     * This replaces any scroll listener set earlier, and a later setOnScrollListener call would
     * remove load-more entirely. Use setOnScrollPassListener to observe scrolling instead.
     */
    public void setupLoadMore(boolean isAutoLoad, boolean showFoot, final Context context, final OnBottomLoadListener listener) {
        this.context = context;
        if (showFoot) {
            // The footer is inflated only when the list has no footer yet. A second call keeps the
            // footView from the first call, and a footer added by other code leaves footView null.
            if (getFooterViewsCount() == 0) {
                footView = View.inflate(this.context, R.layout.footview_load_more, null);
                setFooterDividersEnabled(true);
                addFooterView(footView, "foot", false);
                // The footer stays hidden until a load starts or a footer-state method shows it.
                footView.setVisibility(View.GONE);
            }
        }
        this.setOnScrollListener(new OnScrollListener() {
            // Set only by a touch scroll or fling and cleared after the scroll trigger fires, so
            // each bottom-of-list request needs a fresh user gesture. An IDLE state leaves it
            // unchanged.
            private boolean canLoadMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollPassListener != null) {
                    scrollPassListener.onScrollStateChanged(view, scrollState);
                }
                ListViewLisOnBottom.this.scrollState = scrollState;
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_FLING:
                        canLoadMore = true;
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        canLoadMore = true;
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.logDebugFor(ListViewLisOnBottom.this, " firstVisibleItem = " + firstVisibleItem + " visibleItemCount = " + visibleItemCount + " totalItemCount = " + totalItemCount);
                if (scrollPassListener != null) {
                    scrollPassListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }


                // 判断是否实时更新标签位置
                if (positionChangeListener != null) {
                    positionChangeListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (!upToLastPage && !loadingMore && canLoadMore) {
                    // The last row must be visible and the list must be longer than the screen.
                    // For example, first 15, visible 5 and total 20 gives 15+5=20 and 20>5, so a
                    // load is requested.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount) {
                        if (footView != null) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        listener.onLoadMore(view);
                        loadingMore = true;
                        canLoadMore = false;
                    }
                }

                if (isAutoLoad) {
                    // This fires when all rows fit on screen, with no user gesture needed, but
                    // only when there are more rows than headers and footers. With one footer,
                    // total 4 and visible 4 requests a load, while total 1 does not. loadingMore
                    // stops it from repeating on every onScroll until setFinishLoad runs.
                    if (firstVisibleItem == 0 && visibleItemCount == totalItemCount && totalItemCount > (getFooterViewsCount() + getHeaderViewsCount())) { // 当全屏的时候
                        LogUtil.logDebugFor(ListViewLisOnBottom.this, "不能滚动 ");

                        if (!upToLastPage && !loadingMore) {
                            LogUtil.logDebugFor(ListViewLisOnBottom.this, "auto loading next page");
                            if (footView != null) {
                                footView.setVisibility(View.VISIBLE);
                            }
                            listener.onLoadMore(view);
                            loadingMore = true;
                        }
                    }
                }
            }


        });
    }

    /**
     * The footer shows only the loading container, with the end tag and reload button hidden.
     */
    private void showLoadMoreState() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            footView.findViewById(R.id.container_load_more).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.text_end_tag).setVisibility(View.GONE);
            footView.findViewById(R.id.text_reload).setVisibility(View.GONE);
        }
    }

    /**
     * The footer shows only the end tag, with dividers turned off.
     */
    private void showEndTag() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            setFooterDividersEnabled(false);
            footView.findViewById(R.id.container_load_more).setVisibility(View.GONE);
            footView.findViewById(R.id.text_end_tag).setVisibility(View.VISIBLE);
            footView.findViewById(R.id.text_reload).setVisibility(View.GONE);
        }
    }

    /**
     * Each call installs a new click handler. A click with no OnReloadListener set only records
     * the click. Otherwise the footer switches back to the loading container before onReload is
     * called.
     */
    public void showReloadButton() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            setFooterDividersEnabled(true);
            footView.findViewById(R.id.container_load_more).setVisibility(View.GONE);
            footView.findViewById(R.id.text_end_tag).setVisibility(View.GONE);
            final View reload = footView.findViewById(R.id.text_reload);
            reload.setVisibility(View.VISIBLE);
            reload.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (reloadListener != null) {
                        footView.findViewById(R.id.container_load_more).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.text_reload).setVisibility(View.GONE);
                        reloadListener.onReload();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public void setOnScrollPassListener(OnScrollPassListener scrollPassListener) {
        this.scrollPassListener = scrollPassListener;
    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        positionChangeListener = listener;
    }

    public void setReloadMoreDataErrorListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }


    public interface OnBottomLoadListener {
        void onLoadMore(AbsListView view);
    }

    /**
     * Receives every scroll state change and scroll event before the load-more check runs.
     */
    public interface OnScrollPassListener extends AbsListView.OnScrollListener {

    }

    public interface OnReloadListener {
        void onReload();
    }

    /**
     * Receives only onScroll, called after the scroll-pass listener and before the load check.
     */
    public interface OnPositionChangeListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
