/*
 * Shows a paged, refreshable list of recommended collections or authors under a title chosen by
 * the caller, acting as the view for AddSubscribePresenter. newInstance stores the title resource
 * in the arguments, onAttach reads it back, and getAdapter uses it once to pick the adapter's
 * subtitle. Reaching the end of the list, tapping reload, pulling to refresh and retrying all call
 * the presenter, with paging read from the adapter. Results come back through onDataLoaded,
 * appendItems, displayError and onLoadFailed, and each of these is ignored when the fragment is
 * not active.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribeView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.RecommendAdapter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;

import java.util.List;

public class RecommendFragment extends BaseRecyclerViewFragmentTemp implements AddSubscribeView {

    @StringRes
    private int titleRes;
    private AddSubscribePresenter presenter;

    private RecommendAdapter adapter;

    public static RecommendFragment newInstance(@StringRes int titleRes){
        RecommendFragment fragment = new RecommendFragment();

        Bundle args = new Bundle();
        args.putInt("title",titleRes);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Collects the id of every loaded item as a string and passes the array to loadMore. For
     * example, items with ids 5, 9 and 12 give {"5","9","12"}, and an empty adapter gives an empty
     * array.
     */
    private String[] getSeenIds() {
        int count = getAdapter().getPureItemCount();
        String[] seenIds = new String[count];
        for (int i = 0; i < count; ++i) {
            seenIds[i] = String.valueOf(getAdapter().getItem(i).id);
        }
        return seenIds;
    }

    @Override
    public void displayError() {
        if(!isActive())
            return;

        // A failed load-more is shown through the adapter, while onLoadFailed replaces the whole
        // list with the failed view.
        getAdapter().showLoadingFailed();
    }

    @Override
    protected void getTitleBar(TitlebarBuilder builder) {
        super.getTitleBar(builder);
        builder.setTextRes(1, titleRes);
        // Touching the title bar scrolls the list back to the top and consumes the event.
        builder.setTouchCallback(new TitlebarBuilder.TouchCallback() {
            @Override
            public boolean handleTouch(MotionEvent event) {
                scrollToTop();
                return true;
            }
        });
    }

    @Override
    public void onLoadFailed() {
        if(!isActive())
            return;

        showFailedView();
    }

    @Override
    public void onDataLoaded(List<DefaultEntity> entities) {
        if(!isActive())
            return;

        // A null list is ignored and leaves the current view as it is. An empty list shows the
        // empty view; otherwise the adapter's items are replaced, not appended.
        if (entities == null)
            return;

        if(entities.size()== 0){
            showEmptyView();
        } else {
            showNormalView();

            getAdapter().setItems(entities);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Both callbacks ignore their nextPage argument and ask the adapter for the next page,
        // page size and seen ids at the moment they fire.
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int nextPage) {
                presenter.loadMore(getAdapter().getNextPage(), getAdapter().getPageCount(), getSeenIds());
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int nextPage) {
                presenter.loadMore(getAdapter().getNextPage(), getAdapter().getPageCount(), getSeenIds());
            }
        });
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes only the adapter's page count to the presenter.
                presenter.refresh(getAdapter().getPageCount());
            }
        });

    }

    @Override
    public int getPageCount() {
        return getAdapter().getPageCount();
    }

    @Override
    protected void loadData() {
        // Nothing is requested until setPresenter has supplied a presenter.
        if(presenter != null){
            presenter.start();
        }
    }

    @Override
    public int getNextPage(){
        return getAdapter().getNextPage();
    }

    @Override
    public void appendItems(List<DefaultEntity> items) {
        if(!isActive())
            return;

        if(items != null)
            getAdapter().addItems(items);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // titleRes must be set before the first getAdapter call, because the adapter and its
        // subtitle are created once and kept. If getAdapter ran earlier, titleRes would still be 0
        // and the author subtitle would be chosen.
        titleRes = getArguments().getInt("title");
    }

    @Override
    protected void onRetryClicked() {
        presenter.refresh(getPageCount());
    }

    @Override
    public void setPresenter(AddSubscribePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected RecommendAdapter getAdapter() {
        if(adapter == null){
            String subTitle;
            // Only the recommend-collection title picks the collection subtitle; any other value,
            // including 0, gets the author subtitle.
            if(titleRes == R.string.jianshu_recommend_collection){
                subTitle = "推荐专题";
            } else{
                subTitle = "推荐作者";
            }
            adapter = new RecommendAdapter(subTitle);
        }
        return adapter;
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }
}
