/*
 * Shows article results for a search in a paged list, with a title-bar sort window, and passes
 * paging, retry and sort requests to the SearchContract2 presenter. The presenter calls display or
 * displayError. The mOrderChanged flag decides whether a result replaces the list or is appended
 * as a further page. Tapping an article opens its detail page through BusinessBus and logs the
 * click.
 */
package com.sybevik.jianshu.ui.search.views;

import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.PagingAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitleBarProvider;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.ui.search.SearchContract2;
import com.sybevik.jianshu.ui.search.adapter.NoteAdapter;
import com.obrovan.jshulib.analytics.ClickTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;

public class SearchingNoteFragment extends BaseRecyclerViewFragmentTemp implements SearchContract2.SearchView {

    private NoteAdapter mAdapter;
    private SearchContract2.SearchPresenter mPresenter;
    private SearchSortWindow mSortWindow;
    private String mOrder = "";
    /**
     * Set by a new sort choice and cleared by the display() that replaces the list with the
     * re-sorted first page.
     */
    private boolean mOrderChanged = false;

    public static SearchingNoteFragment newInstance() {
        return new SearchingNoteFragment();
    }

    @Override
    protected NoteAdapter getAdapter() {
        // The adapter is created lazily, so every caller, including the base class, shares one
        // instance.
        if (mAdapter == null) {
            mAdapter = new NoteAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        getRefreshLayout().setEnabled(false);
        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SearchNote note = getAdapter().getItem(position);
                // The detail page is requested through BusinessBus with the note id as a string
                // and a source label. The click is then logged with page_from "1" and a fixed
                // click_from label.
                BusinessBus.post(getContext(), "article/callArticleDetailActivity", String.valueOf(note.id), "首页搜索");
                Map<String, String> analysisParam = new HashMap<>();
                analysisParam.put("page_from", String.valueOf(1));
                analysisParam.put("click_from", "文章");
                ClickTracker.track(getContext(), "search_result", analysisParam);
            }
        });

        // The page-reload and load-more callbacks both request the adapter's current page,
        // ignoring the page number they are given.
        getAdapter().setOnLoadPageListener(new PagingAdapter.OnLoadPageListener() {
            @Override
            public void onLoadPage(int currPage) {
                mPresenter.loadMore(mOrder, getAdapter().getCurrentPage(), getPageCount());
            }
        });
        getAdapter().setOnLoadMoreListener(new PagingAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                mPresenter.loadMore(mOrder, getAdapter().getCurrentPage(), getPageCount());
            }
        });
    }

    @Override
    protected void loadData() {
        if (null != mPresenter)
            mPresenter.loadFirstPage();
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }

    @Override
    protected void getTitleBar(TitleBarProvider provider) {
        super.getTitleBar(provider);
        // Slot 1 holds the title and slot 2 holds the sort icon that opens SearchSortWindow.
        provider.setTitle(1, R.string.associated_note);
        provider.setIconRes(2, R.drawable.icon_sort);
        provider.setClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortWindow();
            }
        });
    }

    @Override
    public void display(@NonNull List<?> data) {
        if (!isActive()) {
            return;
        }
        showNormalView();
        List<SearchNote> notes = (List<SearchNote>) data;

        // The normal view is shown first, clearing any failure view. An empty adapter or a
        // just-changed order then takes the replace path, and everything else is appended.
        if (0 == getAdapter().getDataCount() || mOrderChanged) {
            mOrderChanged = false;
            getAdapter().replaceData(notes);
        } else {
            getAdapter().appendData(notes);
        }
    }

    @Override
    public void displayError() {
        if (!isActive()) {
            return;
        }

        // A failure with no rows loaded shows the full failure view, whose retry goes through
        // onRetryClicked. With rows loaded, only the load-more footer reports the error.
        if (getAdapter().getDataCount() == 0) {
            showFailedView();
        } else {
            getAdapter().showLoadMoreError();
        }
    }

    @Override
    protected void onRetryClicked() {
        mPresenter.loadMore(mOrder, getAdapter().getCurrentPage(), getAdapter().getPageSize());
    }

    @Override
    public int getPageCount() {
        // 15 is used only before the adapter exists. After that, the adapter's own page size is
        // used.
        return mAdapter == null ? 15 : getAdapter().getPageSize();
    }

    @Override
    public void setPresenter(SearchContract2.SearchPresenter presenter) {
        mPresenter = presenter;
    }

    private void showSortWindow() {
        if (null == mSortWindow) {
            mSortWindow = new SearchSortWindow(getActivity());
            mSortWindow.setOnSortSelectListener(new SearchSortWindow.SortSelectListener() {
                @Override
                public void onSortSelected(String sort) {
                    // The same order chosen again is ignored. A new one scrolls the list to the
                    // top and asks for page 1 with the adapter's page size.
                    if (!sort.equals(mOrder)) {
                        mOrder = sort;
                        mOrderChanged = true;
                        scrollToTop();
                        mPresenter.search(mOrder, 1, getAdapter().getPageSize());
                    }
                }
            });
        }
        if (!mSortWindow.isShowing()) {
            mSortWindow.show(getRecyclerView());
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        // The cached window is discarded so it is rebuilt under the new theme the next time it is
        // shown.
        mSortWindow = null;
    }

}
