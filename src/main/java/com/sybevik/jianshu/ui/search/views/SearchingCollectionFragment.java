/*
 * Shows collection search results in a paged list with a sort option in the title bar, and
 * forwards paging, retry and sort changes to the injected SearchContract2 presenter. The presenter
 * calls display or displayError. The mOrderChanged flag tells display whether to replace the list
 * or append a page to it. A FollowChangedEvent subscription made in initView updates the
 * subscribed state of a matching row, and onDestroy removes it.
 */
package com.sybevik.jianshu.ui.search.views;

import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.PagingAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitleBarProvider;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.event.FollowChangedEvent;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.ui.search.SearchContract2;
import com.sybevik.jianshu.ui.search.adapter.CollectionAdapter;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.ClickTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import jianshu.foundation.rxbus.BusEventCallback;
import jianshu.foundation.rxbus.EventBus;

public class SearchingCollectionFragment extends BaseRecyclerViewFragmentTemp implements SearchContract2.SearchView {

    private CollectionAdapter mAdapter;
    private SearchContract2.SearchPresenter mPresenter;
    /**
     * An empty string is the default sort order, and this value is passed on every presenter call.
     */
    private String mOrder = "";
    private SortPopWindow mSortWindow;
    /**
     * Set when the user picks a new sort order, so the next display() replaces the rows instead of
     * appending them. It is cleared once that replacement happens.
     */
    private boolean mOrderChanged = false;
    /**
     * Kept so onDestroy can unsubscribe. Without that, the callback would stay registered after
     * the fragment is gone.
     */
    private Disposable mFollowSubscription;

    public static SearchingCollectionFragment newInstance() {
        return new SearchingCollectionFragment();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Keeps the subscribed flag of visible collections in step with follow changes made
        // elsewhere, without reloading the list.
        mFollowSubscription = EventBus.getInstance().subscribe(FollowChangedEvent.class, new BusEventCallback<FollowChangedEvent>() {
            @Override
            public void onEvent(FollowChangedEvent onFollowChangedEvent) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    Collection item = getAdapter().getItem(i);
                    // Both ids are compared as strings, so the check works whatever numeric types
                    // id and targetId have. Only the first matching row is updated and redrawn.
                    if (String.valueOf(item.id).equals(String.valueOf(onFollowChangedEvent.targetId))) {
                        item.is_subscribed = onFollowChangedEvent.subscribed;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
        // Pull-to-refresh is turned off, so new data comes only from the presenter's first load,
        // paging, retry or re-sorting.
        getRefreshLayout().setEnabled(false);
        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Collection collection = getAdapter().getItem(position);
                // The clicked collection's id is passed as a string to open its page. The click is
                // then logged under search_result, with page_from set to "1" and a fixed
                // click_from label.
                CollectionActivity.start(getActivity(), String.valueOf(collection.id));
                Map<String, String> analysisParam = new HashMap<>();
                analysisParam.put("page_from", String.valueOf(1));
                analysisParam.put("click_from", "专题");
                ClickTracker.track(getContext(), "search_result", analysisParam);
            }
        });

        getAdapter().setOnLoadMoreListener(new PagingAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                // Both paging callbacks ask the presenter for the adapter's current page with the
                // current order.
                mPresenter.loadMore(mOrder, getAdapter().getCurrentPage(), getPageCount());
            }
        });

        getAdapter().setOnLoadPageListener(new PagingAdapter.OnLoadPageListener() {
            @Override
            public void onLoadPage(int currPage) {
                mPresenter.loadMore(mOrder, getAdapter().getCurrentPage(), getAdapter().getPageSize());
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
        // Slot 1 of the title bar holds the title and slot 2 holds the sort icon, which opens the
        // sort window.
        provider.setTitle(1, R.string.associated_collection);
        provider.setIconRes(2, com.sybevik.jianshu.R.drawable.icon_sort);
        provider.setClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortWindow();
            }
        });
    }

    @Override
    protected CollectionAdapter getAdapter() {
        // The adapter is created on first use, so calls made before initView, such as the base
        // class setting up the list, still get an instance.
        if (mAdapter == null) {
            mAdapter = new CollectionAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    protected void loadData() {
        if (mPresenter != null) {
            mPresenter.loadFirstPage();
        }
    }

    @Override
    public void display(@NonNull List<?> data) {
        if (!isActive()) {
            return;
        }
        List<Collection> collections = (List<Collection>) data;
        // An empty list or a new sort order replaces the rows. Any other result is treated as the
        // next page and appended.
        if (0 == getAdapter().getDataCount() || mOrderChanged) {
            mOrderChanged = false;
            getAdapter().replaceData(collections);
        } else {
            getAdapter().appendData(collections);
        }
    }

    @Override
    public void displayError() {
        if (!isActive()) {
            return;
        }

        // With no rows yet, the full failure view is shown. Otherwise only the load-more footer
        // shows the error, so the rows already loaded stay visible.
        if (getAdapter().getDataCount() == 0) {
            showFailedView();
        } else {
            getAdapter().showLoadMoreError();
        }
    }

    @Override
    protected void onRetryClicked() {
        // A retry repeats the request for the adapter's current page, using its own page size and
        // the current order.
        mPresenter.loadMore(mOrder, getAdapter().getCurrentPage(), getAdapter().getPageSize());
    }

    @Override
    public int getPageCount() {
        // Falls back to 15 while the adapter does not exist yet, and uses the adapter's page size
        // after that.
        return mAdapter == null ? 15 : mAdapter.getPageSize();
    }

    @Override
    public void setPresenter(SearchContract2.SearchPresenter presenter) {
        mPresenter = presenter;
    }

    private void showSortWindow() {
        if (null == mSortWindow) {
            mSortWindow = new SortPopWindow(getActivity());
            mSortWindow.setOnSortSelectListener(new SortPopWindow.OnSortSelectListener() {
                @Override
                public void onSortSelected(String sort) {
                    // Picking the order that is already active does nothing. A new order scrolls
                    // the list to the top and asks for page 1, and because mOrderChanged is set,
                    // that result replaces the list.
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
        // The window is dropped so the next showSortWindow builds a new one under the new theme.
        mSortWindow = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the follow-event subscription made in initView.
        EventBus.getInstance().unsubscribe(mFollowSubscription);
    }
}
