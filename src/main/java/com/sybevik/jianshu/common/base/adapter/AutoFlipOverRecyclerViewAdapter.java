/*
 * Pages data in as the list scrolls, using two channels that share mIsLoadingMore and mNextPage.
 * Binding the footer, while no request is pending and the footer shows its loading-more or
 * disabled state, calls mOnFlipOverListener with mNextPage and marks a request as pending. A
 * registered data observer answers the resulting inserts or changes: it picks the footer state
 * from the batch size, advances mNextPage for a non-empty batch, clears the pending flag and
 * rebinds everything, which can start the next request. Wrappers set mTmpFooterState or
 * mNeedResetAdapterState around base-class calls so the observer handles those notifications
 * differently.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.multistate.StateProvider;

import java.util.List;

public class AutoFlipOverRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T>
        implements FooterViewCreatorProvider{


    //page count for one page
    private static final int PAGE_COUNT = 15;

    /**
     * Compared only for equality in the observer, never as bit flags; IGNORE and any value not
     * listed leave the footer and the page counter untouched.
     */
    public static final int FOOTER_STATE_IGNORE = 1;
    public static final int FOOTER_STATE_GONE = 2;
    public static final int FOOTER_STATE_END = 4;
    public static final int FOOTER_STATE_NORMAL = 8;

    private static final boolean DEFAULT_VALUE_HAS_MORE_DATA = true;
    private static final boolean DEFAULT_VALUE_NEED_RESET_ADAPTER_STATE = false;

    private static final int START_PAGE = 1;
    private int mPageCount = PAGE_COUNT;
    private int mNextPage = START_PAGE;
    private boolean mHasMoreData = DEFAULT_VALUE_HAS_MORE_DATA;

    private boolean mIsLoadingMore = false;
    private boolean mNeedResetAdapterState = DEFAULT_VALUE_NEED_RESET_ADAPTER_STATE;
    /**
     * Override read by the observer while a wrapper's base-class call runs; NORMAL means the
     * footer state is worked out from the batch size.
     */
    private int mTmpFooterState = FOOTER_STATE_NORMAL;

    //load more callback
    private ReloadListener mOnReloadListener;
    private FlipOverListener mOnFlipOverListener;


    private boolean mEnableEndView = true;

    private boolean mEnableEmptyView = false;
    private boolean mNeedShowFooter = true;
    private LoadMoreFooter mFooterViewHelper;
    private View mFooterView;

    protected GlideRequestHolder glideRequestManager;


    public interface ReloadListener{
        void onReload(int targetPage);
    }

    public interface FlipOverListener{
        void onFlipOver(int targetPage);
    }

    public interface GlideRequestHolder {

    }

    /**
     * 自定义空页面数据接口
     */
    public interface EmptyViewData {
        String getEmptyViewRemindText();

        String getEmptyViewActionBtnText();

        void onActionBtnClick();

    }

    private EmptyViewData iEmptyViewData;

    private int emptyViewLayoutId = R.layout.view_list_empty_view;


    /**
     * Retries the page that failed: mNextPage was not advanced by the failed request, so the same
     * number is asked for again. mIsLoadingMore is set before the loading footer is shown, so the
     * rebind it causes does not also call the flip-over listener for that page. Without a reload
     * listener the click does nothing and the reload footer stays.
     */
    private View.OnClickListener mPrivateReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mOnReloadListener != null){
                mIsLoadingMore = true;
                showFooterViewAsLoading();
                mOnReloadListener.onReload(mNextPage);
            }
        }
    };

    private boolean isNeedUpdateEmptyView = false;

    /**
     * With disableFooter() called no footer row is added, though the helper's state still changes.
     * The Object is only a marker that a footer row exists; the footer view comes from
     * mFooterViewHelper.
     */
    private void addFooterPlaceHolderIfNecessary(){
        if(showFooter && getFooter() == null){
            setFooter(new Object());
        }
    }

    private void removeFooterPlaceHolderIfNecessary(){
        if(getFooter() != null){
            setFooter(null);
        }
    }

    private String getCurrentState(){
        return "当前状态: mIsLoadingMore " + mIsLoadingMore +
                ", mHasMoreData " + mHasMoreData +
                ", mNextPage " + mNextPage +
                ", mNeedResetAdapterState " + mNeedResetAdapterState;
    }
    private class FooterStateObserver extends RecyclerView.AdapterDataObserver{

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // One row changed in place is no new page; a merged page (FollowedSerialAdapter) is.
            if (itemCount != 1 || mNeedResetAdapterState || mTmpFooterState != FOOTER_STATE_NORMAL) {
                updateFooterForRange(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateFooterForRange(positionStart, itemCount);
        }

        private void updateFooterForRange(int positionStart, int itemCount) {
            if(mTmpFooterState == FOOTER_STATE_NORMAL){
                if(mNeedResetAdapterState){
                    // After setItems the counter goes back to page 1 before the batch is counted,
                    // so a non-empty first batch leaves mNextPage at 2.
                    resetFooterState();
                }
                // Any non-zero batch counts as more data; mPageCount is not consulted, so a final
                // page of 3 items still shows the loading footer and the end state only comes once
                // a request yields no items.
                mHasMoreData = itemCount > 0 ;

                if(mHasMoreData) {
                    if(mNeedShowFooter){
                        addFooterPlaceHolderIfNecessary();
                        mFooterViewHelper.showLoadingMore();
                    }else{
                        //未开启滑动加载,则显示空View
                        addFooterPlaceHolderIfNecessary();
                        // The disabled footer also counts as a loading state in
                        // onBindFooterViewHolder, so paging goes on even though this footer shows
                        // the empty layout.
                        mFooterViewHelper.showDisableFooter();
                    }
                } else {
                    // The empty view replaces the end view only when it is enabled and
                    // getPureItemCount() is 0; otherwise an empty batch ends in the end footer or,
                    // with the end view disabled, no footer row at all.
                    if(mEnableEmptyView && getPureItemCount() == 0) {
                        addFooterPlaceHolderIfNecessary();
                        mFooterViewHelper.setEmptyViewPending(isNeedUpdateEmptyView);
                        mFooterViewHelper.showEmptyState();
                    }else  {
                        if (mEnableEndView) {
                            addFooterPlaceHolderIfNecessary();
                            mFooterViewHelper.showEndState();
                        } else {
                            mFooterViewHelper.showHiddenState();
                            removeFooterPlaceHolderIfNecessary();
                        }
                    }
                }
                // Advanced only after a non-empty batch, so an empty batch leaves the page number
                // in place for any later request.
                if(mHasMoreData) {
                    mNextPage++ ;
                }
                // Cleared before the full rebind so the footer bind it triggers may request
                // mNextPage; if the footer is in the end, empty or hidden state no request
                // follows.
                mIsLoadingMore = false;
                //to load more
                notifyDataSetChanged();
            }else if(mTmpFooterState == FOOTER_STATE_GONE){
                // The GONE and END overrides change only the footer; mNextPage, mHasMoreData and
                // mIsLoadingMore keep their values.
                removeFooterPlaceHolderIfNecessary();
                mFooterViewHelper.showHiddenState();

                notifyDataSetChanged();
            }else if(mTmpFooterState == FOOTER_STATE_END) {
                //显示最底部View
                addFooterPlaceHolderIfNecessary();
                mFooterViewHelper.showEndState();
                notifyDataSetChanged();
            }else if(mTmpFooterState == FOOTER_STATE_IGNORE){

            }else{

            }
        }

        /**
         * The footer is put back to loading-more here as well, though the branch that follows sets
         * the final state from the batch size.
         */
        private void resetFooterState() {
            mIsLoadingMore = false;
            mHasMoreData = DEFAULT_VALUE_HAS_MORE_DATA;
            mNextPage = 1;

            mFooterViewHelper.showLoadingMore();

        }

    }

    public AutoFlipOverRecyclerViewAdapter() {
        super();
        mFooterViewHelper = new LoadMoreFooter(this);
        // Registered in the constructor so that every insert or change, including those made by
        // subclasses, passes through the footer logic.
        registerAdapterDataObserver(new FooterStateObserver());

    }

    //It will take effect if you get a new view id.
    public void setEmptyViewLayoutId(int id){
        this.emptyViewLayoutId = id;
    }


    public void setmTmpFooterState(int state){
        this.mTmpFooterState = state;
    }

    /**
     * Each of these wrappers sets the override only for the one base-class call; a RecyclerView
     * observer runs inside the notify call itself, so an insert notification raised during that
     * call sees the override and later ones see NORMAL again.
     */
    public void addItem(T item, int index,int tmpFooterState) {
        mTmpFooterState = tmpFooterState;
        super.addItem(item, index);
        mTmpFooterState = FOOTER_STATE_NORMAL;
    }

    public void addItemWithFooterState(T item, int footerState) {
        mTmpFooterState = footerState;
        super.addItem(item);
        mTmpFooterState = FOOTER_STATE_NORMAL;
    }

    public void addItems(List<T> items, int tmpFooterState){
        mTmpFooterState = tmpFooterState;
        super.addItems(items);
        mTmpFooterState = FOOTER_STATE_NORMAL;
    }


    @Override
    public void setItems(List<T> items) {
        // Set only for the base-class call, so only the notifications that call raises reset the
        // paging counters.
        mNeedResetAdapterState = true;
        super.setItems(items);
        mNeedResetAdapterState = false;
    }

    public void setItems(List<T> items, int tmpFooterState){
        mTmpFooterState = tmpFooterState;
        setItems(items);
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Kept so getFooterView can return it; a later footer holder creation replaces the
        // reference.
        mFooterView = mFooterViewHelper.createView(parent);
        return new BaseRecyclerViewAdapter.ThemeViewHolder(mFooterView);
    }

    @Override
    protected void onBindFooterViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        // The helper's view is brought up to its current state on every bind, before the paging
        // request is considered.
        super.onBindFooterViewHolder(holder, position);
        mFooterViewHelper.updateState();
        if (holder.isNeedSwitchFooterTheme()) {
            mFooterViewHelper.applyTheme();
            holder.setNeedSwitchFooterTheme(false);
        }

        // One request at a time: while a page is pending, rebinds of the footer do not ask again
        // for the same mNextPage.
        if(mIsLoadingMore) {
            return;
        }
        //判断加载更多
        if(AutoFlipOverRecyclerViewAdapter.this.mOnFlipOverListener != null &&
                (mFooterViewHelper.isLoadingMoreState() || mFooterViewHelper.isDisableFooterState())){
            mIsLoadingMore = true;
            AutoFlipOverRecyclerViewAdapter.this.mOnFlipOverListener.onFlipOver(mNextPage);
        }
    }

    @Override
    public View getFooterView() {
        return mFooterView;
    }

    public void showFooterViewAsLoading(){
        mFooterViewHelper.showLoadingMore();
        notifyDataSetChanged();
    }

    /**
     * The retry listener is attached on each failure, and the placeholder is added so the reload
     * footer is shown even after a GONE override or an empty batch removed the row.
     */
    public void showFooterViewAsLoadingFailed() {
        mIsLoadingMore = false;
        addFooterPlaceHolderIfNecessary();
        mFooterViewHelper.showReloading();
        mFooterViewHelper.setRetryListener(mPrivateReloadClickListener);

        notifyDataSetChanged();
    }

    public int getPageCount(){
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    public int getNextPage() {
        return mNextPage;
    }


    public void setOnFlipOverListener(FlipOverListener flipOverListener){
        this.mOnFlipOverListener = flipOverListener;
    }

    public void setOnReloadListener(ReloadListener reloadListener){
        this.mOnReloadListener = reloadListener;
    }

    public void setEndViewEnable(boolean enable){
        this.mEnableEndView = enable;
    }

    public boolean isEndViewEnable(){
        return mEnableEndView;
    }

    public void setEnableEmptyView(boolean emptyViewEnable){
        this.mEnableEmptyView = emptyViewEnable;
    }

    private boolean showFooter = true;

    /**
     * Only stops the placeholder from being added later; a footer row that already exists stays
     * until some path removes it.
     */
    public void disableFooter() {
        this.showFooter = false;
    }

    @Override
    public StateProvider getDisableFooterCreator() {
        return new StateProvider() {

            @Override
            public View create(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return inflater.inflate(R.layout.footer_item_empty, parent, false);
            }

            @Override
            public void switchTheme(View view) {

            }
        };
    }

    @Override
    public StateProvider getEmptyView() {
        // The provider reads iEmptyViewData when the view is created, so data set after creation
        // shows only in a newly created empty view. Each text is replaced only when non-empty,
        // leaving the layout's own text otherwise, and the action button is made visible only when
        // an action text is given.
        return new StateProvider() {
            @Override
            public View create(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(emptyViewLayoutId, parent, false);
                TextView action = view.findViewById(R.id.btn_action);
                TextView remind = view.findViewById(R.id.tv_remind);
                if (iEmptyViewData != null) {
                    if (!TextUtils.isEmpty(iEmptyViewData.getEmptyViewRemindText())) {
                        remind.setText(iEmptyViewData.getEmptyViewRemindText());
                    }
                    if (!TextUtils.isEmpty(iEmptyViewData.getEmptyViewActionBtnText())) {
                        action.setVisibility(View.VISIBLE);
                        action.setText(iEmptyViewData.getEmptyViewActionBtnText());
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iEmptyViewData.onActionBtnClick();
                            }
                        });
                    }
                }

                return view;
            }

            @Override
            public void switchTheme(View view) {

            }
        };
    }


    public void setNeedUpdateEmptyView(boolean needUpdateEmptyView) {
        // Passed to the footer helper each time the empty state is chosen.
        isNeedUpdateEmptyView = needUpdateEmptyView;
    }

    public void setEmptyViewData(EmptyViewData emptyViewData) {
        this.iEmptyViewData = emptyViewData;
    }

    @Override
    public StateProvider getLoadingMoreCreator() {
        return new StateProvider() {
            @Override
            public View create(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return inflater.inflate(R.layout.footer_item_load_more, parent, false);
            }

            @Override
            public void switchTheme(View view) {

            }
        };
    }

    @Override
    public StateProvider getEndViewCreator() {
        return new StateProvider() {
            @Override
            public View create(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return inflater.inflate(R.layout.footer_item_end_normal, parent, false);
            }

            // Resolves text_color_2 from the view's own theme into the shared mGlobalTypedValue,
            // which each call overwrites, and applies the colour resource it points to; a layout
            // without the end-tag TextView is left as it is.
            @Override
            public void switchTheme(View view) {
                if (view != null) {
                    TypedValue typedValue = BaseRecyclerViewAdapter.mGlobalTypedValue;
                    Context context = view.getContext();
                    Resources.Theme theme = context.getTheme();
                    TextView tvEndTag = (TextView) view.findViewById(R.id.text_end_tag);
                    if (tvEndTag != null) {
                        theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
                        tvEndTag.setTextColor(context.getResources().getColor(typedValue.resourceId));
                    }
                }
            }
        };
    }

    @Override
    public StateProvider getReloadingCreator() {
        return new StateProvider() {
            @Override
            public View create(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return inflater.inflate(R.layout.footer_item_reload, parent, false);
            }

            // Same theme lookup as the end view, applied to the reload text.
            @Override
            public void switchTheme(View view) {
                if (view != null) {
                    TypedValue typedValue = BaseRecyclerViewAdapter.mGlobalTypedValue;
                    Context context = view.getContext();
                    Resources.Theme theme = context.getTheme();
                    TextView tvReload = (TextView) view.findViewById(R.id.text_reload);
                    if (tvReload != null) {
                        theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
                        tvReload.setTextColor(context.getResources().getColor(typedValue.resourceId));
                    }
                }
            }
        };
    }

    /**
     * 判断footerView 和 headerView
     */
    protected boolean isNeedMergePosition(int position){
        // Header and footer rows are the ones stretched across the whole width in grid and
        // staggered layouts.
        return isFooterPosition(position) || isHeaderPosition(position);
    }

    protected boolean isNeedMergeType(int viewType) {
        return isFooterType(viewType) || isHeaderType(viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The span lookup is installed only when a GridLayoutManager is already set at attach
        // time, and it replaces any lookup set on it before. With 3 spans, header and footer
        // positions return 3, so they fill a row, and every item returns 1.
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        if(mLayoutManager != null && mLayoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            //重写GridLayoutManager的setSpanSizeLookup方法
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    /*该方法是请rectangleAdapter，你本身的adapter的type进行判断的,该方法就是返回每个对应位置的单独占位大小，
                     也就是一行有5格的时候你占了其中的2格的话，那就返回2，当前item一行就会显示3个。GridLayoutManager与StaggeredGridLayoutManager
                     的最大区别就是它啦！目前尚未发现StaggeredGridLayoutManager有类似于这样的设置方法。*/
                    return isNeedMergePosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 使footer填充满屏幕(适用于瀑布流)
     */
    protected void setFullSpan(View view){

        // Only staggered-grid layout params have a full-span flag; other layout params are left
        // alone.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams){
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(true);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerViewAdapter.ThemeViewHolder holder) {
        super.onViewAttachedToWindow(holder);


        // Done on attach because the layout params the staggered layout manager assigns are
        // present by then; only header and footer view types get the full span.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && isNeedMergeType(holder.getItemViewType())){
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(true);
        }
    }

    public void setItems(List<T> items, boolean needShowFooter) {
        // The flag stays in effect for later batches too, until setItems is called again with
        // another value.
        mNeedShowFooter = needShowFooter;
        setItems(items);
    }

    public void setGlideRequestManager(GlideRequestHolder glideRequestManager) {
        this.glideRequestManager = glideRequestManager;
    }
}
