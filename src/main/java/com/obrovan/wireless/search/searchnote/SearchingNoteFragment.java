/*
 * Shows article search results in a paged list with a sort menu in the title bar. initView wires a
 * SearchingPresenterImpl over NoteSearchLoader, and the presenter reports back through showResults
 * and displayError. Paging comes from the adapter's flip-over and reload callbacks, which request
 * the next page with the current sort order. Picking a new sort sets needReset and restarts at
 * page 1, so the next results replace the list instead of being appended.
 */
package com.obrovan.wireless.search.searchnote;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.obrovan.search.R;
import com.obrovan.wireless.search.BaseSearchResultFragment;
import com.obrovan.wireless.search.SearchingPresenter;
import com.obrovan.wireless.search.SearchingPresenterImpl;
import com.obrovan.wireless.search.SearchingView;
import com.obrovan.wireless.search.popup.NoteSortPopWindow;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;

/**
 * 搜索结果：文章列表
 */
public class SearchingNoteFragment extends BaseSearchResultFragment implements SearchingView {

    /**
     * Created lazily by getAdapter; read the field directly only to test whether it exists yet.
     */
    private SearchingNoteAdapter adapter;
    private SearchingPresenter presenter;
    /**
     * Sort rule sent with every request; it starts empty and changes only through the sort popup.
     */
    private String orderBy = "";
    /**
     * Set when the sort changes, so the next showResults replaces the list; showResults clears it
     * again.
     */
    private boolean needReset = false;
    /**
     * Built on the first tap of the sort icon and reused after that; a theme switch drops it so
     * the next tap builds a new one.
     */
    private NoteSortPopWindow sortDialog;

    public static SearchingNoteFragment newInstance(String keyword) {
        SearchingNoteFragment fragment = new SearchingNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchKeyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showSortPopup() {
        if (sortDialog == null) {
            sortDialog = new NoteSortPopWindow(getActivity());
            sortDialog.setOnSortSelectListener(new NoteSortPopWindow.OnSortSelectListener() {
                @Override
                public void onSelectSort(String sortRule) {
                    // Choosing the rule already in use does nothing, which avoids a needless
                    // reload.
                    if (!sortRule.equals(orderBy)) {
                        orderBy = sortRule;
                        needReset = true;
                        scrollToTop();
                        // Sorting restarts paging at page 1, and the page size is taken from the
                        // adapter.
                        presenter.search(orderBy, 1, getAdapter().getPageCount());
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
        if (!isActive()) {
            return;
        }
        // With nothing loaded, the whole page shows the failure view; otherwise only the list
        // footer shows the error, so rows already loaded stay visible.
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
        titlebarBuilder.setTextRes(1, R.string.associated_note);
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
        // The presenter is created here, after the base view exists; setPresenter can replace it
        // later.
        this.presenter = new SearchingPresenterImpl(new NoteSearchLoader(), this, mSearchKeyword);
        // Pull-to-refresh is turned off, so new data arrives only through search, sorting, paging
        // and retry.
        getRefreshLayout().setEnabled(false);

        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                SearchNote note = getAdapter().getItem(position);
                // Opens the article detail route with the note id as a string and a source label.
                BusinessBus.post(getContext(), "article/callArticleDetailActivity", String.valueOf(note.id), "首页搜索");

                Map<String, String> map = new HashMap<>();
                map.put("page_from", String.valueOf(1));
                map.put("click_from", "文章");
                EventTracker.trackEventMap(getContext(), "search_result", map);
            }
        });

        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int position) {
                // Reload after a footer failure asks for the adapter's next page, using the same
                // sort and size as flip-over.
                presenter.loadMore(orderBy, getAdapter().getNextPage(), getPageSize());
            }
        });

        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int position) {
                presenter.loadMore(orderBy, getAdapter().getNextPage(), getPageSize());
            }
        });
    }

    @Override
    public int getPageSize() {
        // Returns 15 before the adapter exists; it tests the field so that asking for the size
        // does not create the adapter.
        if (adapter == null) {
            return 15;
        } else {
            return getAdapter().getPageCount();
        }
    }


    @Override
    protected void onRetryClicked() {
        presenter.loadMore(orderBy, getAdapter().getNextPage(), getAdapter().getPageCount());
    }


    @Override
    protected void onStartLoadData() {
        // The presenter is null until initView runs, so in that case the keyword is not passed on.
        if (null != presenter) {
            presenter.setKeyword(mSearchKeyword);
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // Dropping the popup makes the next tap build it afresh under the new theme.
        sortDialog = null;
    }

    @Override
    public void showResults(@NonNull List<?> lists, boolean first) {
        if (!isActive()) {
            return;
        }
        showNormalView();
        // Replaces the items when the list is empty, after a sort change, or for a first page;
        // otherwise it appends. For example, after a new sort the page-1 results replace
        // everything, and page 2 is then appended.
        if (getAdapter().getPureItemCount() == 0 || needReset || first) {
            needReset = false;
            getAdapter().setItems((List<SearchNote>) lists);
        } else {
            getAdapter().addItems((List<SearchNote>) lists);
        }
    }

    @Override
    protected SearchingNoteAdapter getAdapter() {
        // The adapter is built once, on first use, from the fragment's context.
        if (adapter == null) {
            adapter = new SearchingNoteAdapter(getContext());
        }
        return adapter;
    }

    @Override
    public void setPresenter(SearchingPresenter presenter) {
        this.presenter = presenter;
    }

}
