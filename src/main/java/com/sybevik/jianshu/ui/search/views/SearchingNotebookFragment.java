/*
 * Shows notebook search results as a paged list and sends every load request to the presenter
 * along with the current sort order. Results come back through display and displayError. The sort
 * popup changes mOrder and sets mOrderChanged, so the next display replaces the list instead of
 * appending to it. The list listeners and retry call mPresenter without a null check, so
 * setPresenter has to run before they fire.
 */
package com.sybevik.jianshu.ui.search.views;

import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.listener.OnLoadMoreListener;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitleBarProvider;
import com.sybevik.jianshu.common.base.adapter.listener.OnLoadPageListener;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.ui.search.SearchContract2;
import com.sybevik.jianshu.ui.search.adapter.SearchNotebookAdapter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.ClickTracker;
import com.obrovan.jshulib.router.Navigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchingNotebookFragment extends BaseRecyclerViewFragmentTemp
        implements SearchContract2.SearchView {

    /**
     * Created lazily by getAdapter, so it stays null until first use; getPageCount relies on that
     * null to fall back to 15.
     */
    private SearchNotebookAdapter mAdapter;
    /**
     * Built lazily in showSortWindow and cleared on theme switch, so the next open builds a fresh
     * window.
     */
    private SortPopWindow mSortWindow;

    private SearchContract2.SearchPresenter mPresenter;

    /**
     * Sort key sent with every presenter request; it stays empty until the user picks a sort, and
     * onSortSelect compares against it so picking the same sort again does not refetch.
     */
    private String mOrder = "";

    /**
     * Set when the sort changes and cleared by the next display call, so the first page for the
     * new order replaces the old rows instead of being appended.
     */
    private boolean mOrderChanged = false;

    public SearchingNotebookFragment() {
    }

    public static SearchingNotebookFragment newInstance() {
        SearchingNotebookFragment f = new SearchingNotebookFragment();
        return f;
    }

    @Override
    protected SearchNotebookAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SearchNotebookAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        // Pull-to-refresh is off; data loads only through paging, retry and sort changes.
        getRefreshLayout().setEnabled(false);

        // The request uses the adapter's own page index and size together with the current order.
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                mPresenter.loadMore(mOrder, getAdapter().getPageIndex(), getAdapter().getPageSize());
            }
        });

        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The cast holds because display fills this adapter only with Notebook items.
                Notebook notebook = (Notebook) getAdapter().getItem(position);
                Navigator.openNotebook(getActivity(), String.valueOf(notebook.id), "");
                // Records the click in analytics with page_from set to "1" and a category label.
                Map<String, String> analysisParam = new HashMap<>();
                analysisParam.put("page_from", String.valueOf(1));
                analysisParam.put("click_from", "文集");
                ClickTracker.trackEvent(getContext(), "search_result", analysisParam);

            }
        });

        // Loading a page sends the same request as load-more.
        getAdapter().setOnLoadPageListener(new OnLoadPageListener() {
            @Override
            public void onLoadPage(int currPage) {
                mPresenter.loadMore(mOrder, getAdapter().getPageIndex(), getAdapter().getPageSize());
            }
        });
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }

    @Override
    protected void getTitleBar(TitleBarProvider provider) {
        super.getTitleBar(provider);
        // Slot 1 holds the title and slot 2 the sort icon, which opens the sort popup.
        provider.setTitle(1, R.string.associated_notebook);
        provider.setRightIcon(2, com.sybevik.jianshu.R.drawable.icon_sort);
        provider.setRightClickListener(2, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showSortWindow();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void loadData() {
        // With no presenter set yet, nothing loads.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void display(@NonNull List<?> data) {
        if(this.isActive()) {
            showNormalView();
            List<Notebook> dataList = (List<Notebook>) data;
            // Replace or append: an empty adapter gets the batch through setData; after a sort
            // change, even with 30 rows shown, the new page replaces them and the flag is cleared;
            // otherwise the batch is appended.
            if (getAdapter().getDataCount() == 0 || mOrderChanged) {
                mOrderChanged = false;
                getAdapter().setData(dataList);
            } else {
                getAdapter().addData(dataList);
            }
        }
    }

    @Override
    public void displayError() {
        if(this.isActive()) {
            // If nothing has loaded, the whole failed view appears; if rows are already shown,
            // only the load-more footer shows an error and the list stays.
            if(getAdapter().getDataCount() == 0) {
                showFailedView();
            } else {
                getAdapter().showLoadMoreError();
            }
        }
    }

    @Override
    protected void onRetryClicked() {
        // Retry asks again for the adapter's current page in the current order.
        mPresenter.loadMore(mOrder, getAdapter().getPageIndex(), getAdapter().getPageSize());
    }

    @Override
    public int getPageCount() {
        // Before the adapter exists, 15 is reported as the page size.
        return mAdapter == null? 15 : getAdapter().getPageSize();
    }

    @Override
    public void setPresenter(SearchContract2.SearchPresenter presenter) {
        mPresenter = presenter;
    }

    private void showSortWindow() {
        if (mSortWindow == null) {
            mSortWindow = new SortPopWindow(getActivity());
            mSortWindow.setOnSortSelectListener(new SortPopWindow.OnSortSelectListener() {
                @Override
                public void onSortSelect(String sort) {
                    // A sort that differs from the current one scrolls to the top and asks for
                    // page 1 in the new order; mOrderChanged makes the reply replace the list.
                    if (!sort.equals(mOrder)) {
                        mOrder = sort;
                        mOrderChanged = true;
                        scrollToTop();
                        mPresenter.search(mOrder, 1, getAdapter().getPageSize());
                    }
                }
            });
        }

        // A popup that is already showing is not shown again; it is anchored to the recycler view.
        if (!mSortWindow.isShowing()) {
            mSortWindow.show(getRecyclerView());
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue primaryColor) {
        super.onSwitchTheme(themeEnum, primaryColor);
        // Drops the popup so the next open builds it again under the new theme.
        mSortWindow = null;
    }

}
