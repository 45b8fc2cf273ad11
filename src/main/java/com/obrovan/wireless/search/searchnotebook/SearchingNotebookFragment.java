/*
 * Shows notebook search results in a paged list with a sort menu in the title bar. initView builds
 * a SearchingPresenterImpl over NotebookSearchLoader and wires flip-over, item-click and reload
 * callbacks, which all work through the lazily created adapter. The presenter answers through
 * showResults and displayError. An empty first page shows the empty view. A sort change sets
 * needReset and restarts at page 1, so the following results replace the list rather than extend
 * it.
 */
package com.obrovan.wireless.search.searchnotebook;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.search.R;
import com.obrovan.wireless.search.BaseSearchResultFragment;
import com.obrovan.wireless.search.SearchingPresenter;
import com.obrovan.wireless.search.SearchingPresenterImpl;
import com.obrovan.wireless.search.SearchingView;
import com.obrovan.wireless.search.popup.SortPopWindow;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果：文集列表
 */
public class SearchingNotebookFragment extends BaseSearchResultFragment implements SearchingView {


    /**
     * Created lazily by getAdapter; only getPageSize reads the field directly, to avoid creating
     * it.
     */
    private SearchingNotebookAdapter adapter;

    private SearchingPresenter presenter;
    /**
     * Sort rule attached to every search and load-more request; it is empty until the user picks
     * one.
     */
    private String orderBy = "";
    /**
     * Marks that the next showResults must replace the items; it is cleared once items are set.
     */
    private boolean needReset=false;
    /**
     * Created on the first tap of the sort icon and dropped on a theme switch, so it is rebuilt on
     * the next tap.
     */
    private SortPopWindow sortDialog;

    public static SearchingNotebookFragment newInstance(String keyword) {
        SearchingNotebookFragment fragment = new SearchingNotebookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchKeyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showSortPopup() {
        if (sortDialog == null) {
            sortDialog = new SortPopWindow(getActivity());
            sortDialog.setOnSortSelectListener(new SortPopWindow.OnSortSelectListener() {
                @Override
                public void onSelectSort(String sortRule) {
                    // Re-selecting the current rule is ignored, so no request is made.
                    if (!sortRule.equals(orderBy)) {
                        orderBy = sortRule;
                        needReset=true;
                        scrollToTop();
                        // A new sort restarts from page 1 with the adapter's page size, after
                        // scrolling to the top.
                        presenter.search(orderBy,1,getAdapter().getPageCount());
                    }
                }
            });
        }
        if (!sortDialog.isShowing()) {
            sortDialog.show(getRecyclerView());
        }
    }

    @Override
    public void displayError() {
        if(!isActive()){
           return;
        }
        // If no items are loaded, the full failure view replaces the list; otherwise the footer
        // shows the error and the loaded rows stay.
        if (getAdapter().getPureItemCount() == 0) {
            showFailedView();
        } else {
            getAdapter().showLoadingFailed();
        }
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }

    @Override
    protected void getTitleBar(TitlebarBuilder titlebarBuilder) {
        super.getTitleBar(titlebarBuilder);
        titlebarBuilder.setTextRes(1, R.string.associated_notebook);
        titlebarBuilder.setDrawableRes(2, R.drawable.icon_sort);
        titlebarBuilder.setClickListener(2, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                showSortPopup();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Pull-to-refresh is off; reloading happens only through sort, paging, retry and reload.
        getRefreshLayout().setEnabled(false);
        presenter=new SearchingPresenterImpl(new NotebookSearchLoader(),this,mSearchKeyword);

        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int position) {
                // Uses the adapter's page count directly, which equals getPageSize once the
                // adapter exists, as it does here.
                presenter.loadMore(orderBy,getAdapter().getNextPage(),getAdapter().getPageCount());
            }
        });
        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Notebook note = getAdapter().getItem(position);
                // Opens the notebook by its id as a string, with an empty second argument.
                NotebookOpener.openNotebook(getActivity(), String.valueOf(note.id),"");

                Map<String,String> map=new HashMap<>();
                map.put("page_from",String.valueOf(1));
                map.put("click_from","文集");
                EventTracker.trackEventMap(getContext(),"search_result",map);
            }
        });

        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int position) {
                // The footer reload repeats the flip-over request for the adapter's next page.
                presenter.loadMore(orderBy,getAdapter().getNextPage(),getAdapter().getPageCount());
            }
        });
    }

    @Override
    public int getPageSize() {
        if(adapter==null){
            // Fallback size of 15 before the adapter exists; testing the field keeps this call
            // from creating it.
            return 15;
        }else{
            return getAdapter().getPageCount();
        }
    }


    @Override
    protected void onRetryClicked() {
        // Retry from the failure view asks for the adapter's next page with the current sort
        // order.
        presenter.loadMore(orderBy,getAdapter().getNextPage(),getAdapter().getPageCount());
    }



    @Override
    protected void onStartLoadData() {
        // The presenter is null before initView, and the keyword is then not passed on.
        if (null!=presenter){
            presenter.setKeyword(mSearchKeyword);
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // Clears the popup so the next tap builds it under the new theme.
        sortDialog=null;
    }

    @Override
    public void showResults(@NonNull List<?> lists, boolean first) {
        if(!isActive()){
            return;
        }
        // An empty first page shows the empty view and returns without changing the items or
        // clearing needReset.
        if(first&&lists.isEmpty()){
            showEmptyView();
            return;
        }
        showNormalView();
        // Replaces the items on an empty list, after a sort change, or for a first page; otherwise
        // appends. For example, picking a new sort makes the page-1 results replace what was
        // shown.
        if (getAdapter().getPureItemCount() == 0||needReset||first){
            needReset=false;
            getAdapter().setItems((List<Notebook>) lists);
        }else{
            getAdapter().addItems((List<Notebook>) lists);
        }
    }


    @Override
    protected SearchingNotebookAdapter getAdapter() {
        // Built once, on first access, with the fragment's context.
        if(adapter==null){
            adapter=new SearchingNotebookAdapter(getContext());
        }
        return adapter;
    }


    @Override
    public void setPresenter(SearchingPresenter presenter) {
                this.presenter=presenter;
    }

}
