/*
 * A grid that calls a listener when the user drags to its last item, so the next page can be
 * requested. Two flags gate this: isLoading blocks repeat calls until setFinishLoad, and
 * isUpTolastPage stops further calls once setUpTolastPage or setLast_id detects the end. Callers
 * should call setListenerOnBottom first, then after each page arrives call setFinishLoad and one
 * of the end checks; reset clears all state for a fresh load.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import jianshu.foundation.util.Logger;

public class GridViewLisOnBottom extends PagingGridView.HeaderGridView {
    private boolean isLoading;
    private boolean isUpTolastPage;
    private String last_id = "";
    private Context mContext;

    public GridViewLisOnBottom(Context context) {
        super(context);
    }

    public GridViewLisOnBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewLisOnBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListenerOnBottom(Context context, final OnScrollToBottomListener listener) {
        mContext = context;
        setOnScrollListener(new AbsListView.OnScrollListener() {
            // Requires a user drag since the last trigger, so layout passes that already show the
            // bottom do not fire the listener.
            boolean hasTouched = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hasTouched = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 是否已经到了最后一页了
                if (!isUpTolastPage && !isLoading && totalItemCount > visibleItemCount) {
                    // Example: first visible 18, visible 2, total 20 gives 20 == 20 and fires. The
                    // outer check that total exceeds visible keeps grids that fit on screen from
                    // firing.
                    if (hasTouched && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        listener.toBottom(view);
                        isLoading = true;
                        hasTouched = false;
                    }
                }
                // Only logs when every item fits on screen; no state changes.
                if (firstVisibleItem == 0 && visibleItemCount == totalItemCount && totalItemCount != 0) {
                    Logger.info(GridViewLisOnBottom.this, "不能滚动 ");
                }

            }
        });

    }

    /**
     * Marks the current page load as finished.
     */
    public void setFinishLoad() {
        isLoading = false;
    }


    /**
     * A short page ends paging: 7 results against a page size of 10 marks the last page, while
     * exactly 10 does not.
     */
    public boolean setUpTolastPage(int response_count, int REQUEST_PAGE_SIZE) {
        if (response_count < REQUEST_PAGE_SIZE) {
            isUpTolastPage = true;//已经请求到了最后一页
            Logger.log(this, "=============isUpToLastPage=======");
        } else {
            isUpTolastPage = false;
        }
        return isUpTolastPage;
    }

    /**
     * A null id returns true and leaves both flags and the stored id unchanged. Receiving the same
     * id as the previous page means nothing new arrived, so paging stops.
     */
    public boolean setLast_id(String id) {
        if (id == null) {
            return true;
        }
        if (last_id.equals(id)) {
            isUpTolastPage = true;//已经请求到了最后一页
            Logger.log(this, "=============isUpToLastPage=======");
        } else {
            isUpTolastPage = false;
        }
        last_id = id;
        return isUpTolastPage;

    }

    public boolean isUpTolastPage() {
        return isUpTolastPage;
    }

    public String getLast_id() {
        return last_id;
    }

    public void reset() {
        last_id = "";
        isUpTolastPage = false;
        isLoading = false;
    }


    public interface OnScrollToBottomListener {
        /**
         * 下一页接口
         */
        public void toBottom(AbsListView view);
    }
}
