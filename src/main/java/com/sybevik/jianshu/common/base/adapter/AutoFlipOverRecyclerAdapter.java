package com.sybevik.jianshu.common.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.multistate.StateProvider;

import jianshu.foundation.util.LogUtil;

/**
 * Pages data in on its own. A bind of the footer in its loading state, with no request pending, asks
 * flipOverCallback for nextPage. The data observer then moves nextPage forward once that page's items are notified.
 */
public abstract class AutoFlipOverRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * The flipOverCallback to send page numbers to request flip over data.
     */
    private FlipOverCallback flipOverCallback;
    /**
     * The reloadCallback to send page numbers to request reload data.
     */
    private ReloadCallback reloadCallback;
    private boolean isLoadingMore = false; // 是否正在加载更多
    private int nextPage = 1;

    private FlipOverFooter footerStateHelper = new FlipOverFooter(this);
    private FlipOverDataObserver dataObserver;

    private int pageCount = 15;

    public AutoFlipOverRecyclerAdapter() {
        super();
        // A retry click puts the footer back to state 1, redraws, and asks reloadCallback for the
        // same nextPage. A retry never advances the page counter.
        footerStateHelper.setRetryListener(new ReloadClickListener());

        dataObserver = new FlipOverDataObserver();
        // Registered here so that every item insert or change, including those made by subclasses,
        // updates the footer state and the page counter, unless marked pendingChange (a row changed in place).
        registerAdapterDataObserver(dataObserver);
    }

    private class ReloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            footerStateHelper.setState(1);
            notifyDataSetChanged();
            if (reloadCallback != null) {
                isLoadingMore = true;
                int nextPage = AutoFlipOverRecyclerAdapter.this.nextPage;
                reloadCallback.onReload(nextPage);
            }
        }
    }

    public void addFooterPlaceholder() {
        if (getFooter() == null) {
            setFooter(new Object());
        }
    }

    private void removeFooterPlaceholder() {
        if (getFooter() != null) setFooter(null);
    }

    private boolean useEndViewOnEmpty = true;

    private class FlipOverDataObserver extends RecyclerView.AdapterDataObserver {
        private boolean hasNewItems = true;
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // A pending change absorbs exactly one notification. The flag is cleared and the
            // footer and page counter are left as they are.
            if (AutoFlipOverRecyclerAdapter.this.pendingChange) {
                pendingChange = false;
                return;
            }
            updateFooterForRange(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (AutoFlipOverRecyclerAdapter.this.pendingChange) {
                pendingChange = false;
                return;
            }
            updateFooterForRange(positionStart, itemCount);
        }

        private void resetFooterState() {
            isLoadingMore = false;
            hasNewItems = true;
            nextPage = 1;
            footerStateHelper.setState(1);
        }

        private void updateFooterForRange(int positionStart, int itemCount) {
            // After a reload (setItems) the counter first goes back to page 1, so a non-empty
            // first batch leaves nextPage at 2.
            if (itemsLoaded) {
                resetFooterState();
                itemsLoaded = false;
            }
            isLoadingMore = false;
            // An empty batch, or any batch while enabled is false, is treated as the last page.
            hasNewItems = itemCount > 0 && enabled;
            if (LogUtil.isEnabled()) LogUtil.logInfo("AutoFlip", "itemCount " + itemCount +
                    " needCheckMore " + enabled);
            addFooterPlaceholder();
            if (hasNewItems) {
                footerStateHelper.setState(1);
            } else if (useEndViewOnEmpty) {
                footerStateHelper.setState(3);
            } else {
                footerStateHelper.setState(5);
                //hide footer
                AutoFlipOverRecyclerAdapter.this.removeFooterPlaceholder();
            }
            // notifyDataSetChanged reaches observers through onChanged, which is not overridden
            // here, so this does not call back into this method.
            notifyDataSetChanged();
            // Moves forward only after a non-empty batch. For example, 1 becomes 2 after the first
            // page, and an empty batch keeps it at 2.
            if (hasNewItems) {
                nextPage += 1;
            }
        }
    }

    /**
     * isLoadingMore and the footer placeholder are left unchanged.
     */
    public void resetPaging() {
        nextPage = 1;
        footerStateHelper.setState(1);
        notifyDataSetChanged();
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void showLoading() {
        isLoadingMore = false;
        footerStateHelper.setState(3);
        notifyDataSetChanged();
    }

    public void showLoadingFailed() {
        isLoadingMore = false;
        footerStateHelper.setState(2);
        notifyDataSetChanged();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View footer = footerStateHelper.createView(parent);
        return new BaseViewHolder(footer);
    }

    @Override
    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {
        footerStateHelper.updateState();
        // The theme is reapplied only when the holder's tag differs from the current theme.
        if (holder.needsThemeSwitch(theme)) {
            footerStateHelper.applyTheme();
            holder.setThemeTag(theme);
        }
        if (isLoadingMore) return;

        // The request is made from bind; while it is pending, rebinds of a footer still in the
        // loading state do not ask again for the same nextPage.
        if (flipOverCallback != null && footerStateHelper.isLoadingState()) {
            isLoadingMore = true;
            flipOverCallback.onFlipOver(nextPage);
        }
    }

    /**
     * Set the flipOverCallback which be called to send page numbers to request flip over data.
     *
     * @param flipOverCallback the FlipOverCallback to set
     */
    public void setFlipOverCallback(FlipOverCallback flipOverCallback) {
        this.flipOverCallback = flipOverCallback;
    }

    /**
     * Set the reloadCallback which be called to send page numbers to request reload data.
     *
     * @param reloadCallback the ReloadCallback to set
     */
    public void setReloadCallback(ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
    }

    protected StateProvider getEndViewCreator() {
        return new EndTagFooterFactory();
    }

    public StateProvider getEmptyViewCreator() {
        return null;
    }

    protected StateProvider getLoadingCreator() {
        return new LoadMoreFooterFactory();
    }

    protected StateProvider getReloadingCreator() {
        return new ReloadFooterFactory();
    }

    /**
     * The interface that wraps the call of reloading data.
     */
    public interface ReloadCallback {

        /**
         * Reload data of the given page.
         *
         * @param targetPage the page number that want to reload
         */
        void onReload(int targetPage);
    }

    /**
     * The interface that wraps the call of loading data.
     */
    public interface FlipOverCallback {

        /**
         * Load data when flip over item visible.
         *
         * @param targetPage the page number that want to load
         */
        void onFlipOver(int targetPage);
    }
}
