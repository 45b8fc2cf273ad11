/*
 * A ListView that asks a caller for the next page when the user scrolls to the end, and manages a
 * footer that shows loading, end-of-list or reload states. setListenerOnBottom installs the footer
 * and the scroll listener; each load it fires sets isLoading, which blocks further requests until
 * the caller reports back through setFinishLoad. The caller marks the end with a setUpTolastPage
 * variant or setLast_id, which sets isUpTolastPage and stops further requests, and reset restores
 * the starting state for a fresh list. page is a counter the caller reads to know which page to
 * fetch.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrovan.haruki.R;

import jianshu.foundation.util.Logger;

public class ListViewLisOnBottom extends ListView {
    /**
     * Next page number to request; starts at 2 and only setFinishLoad(true) advances it.
     */
    private int page = 2;
    @Deprecated
    private String last_id = "";

    /**
     * Once true, neither scroll trigger requests more data until a setUpTolastPage variant,
     * setLast_id or reset clears it.
     */
    private boolean isUpTolastPage;
    /**
     * Set when a load is requested and cleared by setFinishLoad or reset; while set, no new
     * request fires.
     */
    private boolean isLoading;

    private Context mContext;

    private boolean isAutoLoadNextPage;

    private View footView;

    private int mScrollState;

    /**
     * Both extra listeners receive scroll callbacks because this view's own OnScrollListener slot
     * is taken by setListenerOnBottom.
     */
    private OnScrollPositionChangeListener positionChangeListener;

    private OnScrollPassListener onScrollPassListener;


    public void setReloadMoreDataErrorListener(ReloadMoreData reloadMoreDataErrorListener) {
        this.reloadMoreDataErrorListener = reloadMoreDataErrorListener;
    }

    private ReloadMoreData reloadMoreDataErrorListener;

    public interface ReloadMoreData {
        void onReload();
    }


    public ListViewLisOnBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewLisOnBottom(Context context) {
        super(context);

    }

    public ListViewLisOnBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setPositionChangeListener(OnScrollPositionChangeListener positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    public void setOnScrollPassListener(OnScrollPassListener onScrollPassListener) {
        this.onScrollPassListener = onScrollPassListener;
    }

    public void setListenerOnBottom(boolean isAutoLoadNextPage, boolean isShowBottomView, Context context, OnScrollToBottomListener lis) {
        mContext = context;

        this.isAutoLoadNextPage = isAutoLoadNextPage;

        // The footer is created only when requested and no footer exists yet; it is added
        // unselectable and starts hidden until a load begins.
        if (isShowBottomView && getFooterViewsCount() == 0) {
            footView = View.inflate(mContext, R.layout.footview_load_more, null);
            setFooterDividersEnabled(true);
            addFooterView(footView, "foot", false);
            footView.setVisibility(View.GONE);
        }
        // Replaces any earlier scroll listener, so calling this again also resets hasTouched.
        setOnScrollListener(new OnScrollListener() {
            // Set by a touch scroll or fling and cleared after a bottom load fires, so onScroll
            // calls caused by layout or data changes alone cannot start a load, and the user must
            // scroll again before the next one.
            boolean hasTouched = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollPassListener != null) {
                    onScrollPassListener.onScrollStateChanged(view, scrollState);
                }
                mScrollState = scrollState;
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_FLING:
                        hasTouched = true;
                        break;
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        hasTouched = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.verbose(ListViewLisOnBottom.this, " firstVisibleItem = " + firstVisibleItem + " visibleItemCount = "
                        + visibleItemCount + " totalItemCount = " + totalItemCount);
                if (onScrollPassListener != null) {
                    onScrollPassListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (positionChangeListener != null) {
                    positionChangeListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Bottom reached when the last row is visible and the list is longer than the
                // screen: first 15, visible 5 and total 20 give 20 == 20 and 20 > 5. Counts
                // include header and footer rows.
                if (!isUpTolastPage && !isLoading && hasTouched && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount) {
                    if (footView != null) {
                        footView.setVisibility(View.VISIBLE);
                    }
                    lis.toBottom(view);
                    // isLoading is set after toBottom returns, so setFinishLoad must come later
                    // and not from inside toBottom.
                    isLoading = true;
                    hasTouched = false;
                }

                if (isAutoLoadNextPage) {
                    // Auto-load fires when every row fits on screen and there is at least one data
                    // row beyond headers and footers: with one header, one footer and three rows,
                    // total 5 equals visible 5 and 5 > 2. It does not need hasTouched.
                    if (firstVisibleItem == 0 && visibleItemCount == totalItemCount && totalItemCount > getFooterViewsCount() + getHeaderViewsCount()) {
                        Logger.verbose(ListViewLisOnBottom.this, "不能滚动 ");
                        if (!isUpTolastPage && !isLoading) {
                            Logger.verbose(ListViewLisOnBottom.this, "auto loading next page");
                            if (footView != null) {
                                footView.setVisibility(View.VISIBLE);
                            }
                            lis.toBottom(view);
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    public int getPage() {
        return page;
    }

    /**
     * Call after each requested load finishes: with more data the page advances and scrolling may
     * request again; without it the footer is hidden, but isUpTolastPage is left for the
     * setUpTolastPage variants to set.
     */
    public void setFinishLoad(boolean isContainMore) {
        Logger.debug(this, "setFinishLoad : " + isContainMore + " page : " + page);
        if (isContainMore) {
            page++;
        }
        isLoading = false;
        if (!isContainMore) {
            setFootViewVisible(false);
        }
    }

    @Deprecated
    public boolean setUpTolastPage(int newCount, int preCount) {
        // Last page when newCount is exactly 0.
        if (newCount == 0) {
            isUpTolastPage = true;
            Logger.info(this, "=============isUpToLastPage=======");
        } else {
            isUpTolastPage = false;
        }
        if (isUpTolastPage) {
            showEndView();
        } else {
            setFootViewVisible(false);
        }
        return isUpTolastPage;
    }

    /**
     * Last page when newCount is 0 or negative; otherwise the footer is hidden, ready for the next
     * load.
     */
    public boolean setUpTolastPage(int newCount) {
        if (newCount < 1) {
            isUpTolastPage = true;
            Logger.info(this, "=============isUpToLastPage=======");
        } else {
            isUpTolastPage = false;
        }
        if (isUpTolastPage) {
            showEndView();
        } else {
            setFootViewVisible(false);
        }
        return isUpTolastPage;
    }

    /**
     * Last page when dataListSize is below total: 8 of 10 marks the end, 10 of 10 does not.
     */
    public boolean setUpTolastPage(int dataListSize, int total, boolean autoHide) {
        if (dataListSize < total) {
            isUpTolastPage = true;
            Logger.info(this, "=============isUpToLastPage=======");
        } else {
            isUpTolastPage = false;
        }
        if (isUpTolastPage) {
            showEndView();
        } else {
            setFootViewVisible(false);
        }
        return isUpTolastPage;
    }

    /**
     * Same rule as the single-argument form: newCount below 1 marks the last page.
     */
    public boolean setUpTolastPage(int newCount, boolean autoHide) {
        if (newCount < 1) {
            isUpTolastPage = true;
            Logger.info(this, "=============isUpToLastPage=======");
        } else {
            isUpTolastPage = false;
        }
        if (isUpTolastPage) {
            showEndView();
        } else {
            setFootViewVisible(false);
        }
        return isUpTolastPage;
    }

    /**
     * The same id twice in a row marks the last page and hides the footer. A null
     * id changes nothing and returns true.
     */
    public boolean setLast_id(String newId) {
        if (newId != null) {
            if (last_id.equals(newId)) {
                isUpTolastPage = true;
                if (footView != null) {
                    setFootViewVisible(false);
                }
                Logger.info(this, "=============isUpToLastPage=======");
            } else {
                isUpTolastPage = false;
            }
            // The new id becomes the value the next call compares against.
            last_id = newId;
            return isUpTolastPage;
        }
        return true;
    }

    public boolean isUpTolastPage() {
        return isUpTolastPage;
    }

    public String getLast_id() {
        return last_id;
    }

    /**
     * Returns to the starting state for a reloaded list: page 2, no last id, not loading, not at
     * the end, and the footer back in its loading layout.
     */
    public void reset() {
        last_id = "";
        isUpTolastPage = false;
        isLoading = false;
        page = 2;
        resetFootView();
    }

    /**
     * Hiding also turns footer dividers off; showing does not turn them back on.
     */
    private void setFootViewVisible(boolean isVisible) {
        if (footView != null) {
            if (isVisible) {
                footView.setVisibility(View.VISIBLE);
            } else {
                footView.setVisibility(View.GONE);
                setFooterDividersEnabled(false);
            }
        }
    }

    /**
     * End state: footer visible with only the end tag, dividers off.
     */
    private void showEndView() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            setFooterDividersEnabled(false);
            footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.GONE);
            footView.findViewById(com.sybevik.jianshu.R.id.text_end_tag).setVisibility(View.VISIBLE);
            footView.findViewById(com.sybevik.jianshu.R.id.text_reload).setVisibility(View.GONE);
        }
    }

    /**
     * Loading layout back with dividers on; the reload text is left as it is.
     */
    public void hideEndView() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            setFooterDividersEnabled(true);
            footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.VISIBLE);
            footView.findViewById(com.sybevik.jianshu.R.id.text_end_tag).setVisibility(View.GONE);
        }
    }

    /**
     * Error state showing only the reload text; isLoading is not cleared here, so scroll loads
     * stay blocked until setFinishLoad or reset.
     */
    public void showLoadingMoreErrorView() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            setFooterDividersEnabled(true);
            footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.GONE);
            footView.findViewById(com.sybevik.jianshu.R.id.text_end_tag).setVisibility(View.GONE);
            View reloadBtn = footView.findViewById(com.sybevik.jianshu.R.id.text_reload);
            reloadBtn.setVisibility(View.VISIBLE);
            // Each call sets a new click listener on the same view, replacing the previous one.
            reloadBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a reload listener the click does nothing and the footer stays in its
                    // error state.
                    if (reloadMoreDataErrorListener != null) {
                        footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.VISIBLE);
                        footView.findViewById(com.sybevik.jianshu.R.id.text_reload).setVisibility(View.GONE);
                        reloadMoreDataErrorListener.onReload();
                    }
                }
            });
        }
    }

    /**
     * Shows the footer in its loading layout, so that a list restarted by reset begins with a
     * visible loading footer.
     */
    private void resetFootView() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
            footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.VISIBLE);
            footView.findViewById(com.sybevik.jianshu.R.id.text_end_tag).setVisibility(View.GONE);
            footView.findViewById(com.sybevik.jianshu.R.id.text_reload).setVisibility(View.GONE);
        }
    }

    public interface OnScrollPassListener extends AbsListView.OnScrollListener {
    }

    public interface OnScrollPositionChangeListener {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface OnScrollToBottomListener {
        public void toBottom(AbsListView view);
    }
}
