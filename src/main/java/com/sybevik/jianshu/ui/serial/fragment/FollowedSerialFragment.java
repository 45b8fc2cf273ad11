/*
 * Lists the user's subscribed serials for one tab, paging with timestamp cursors instead of page
 * numbers. tabIndex, read from the KEY_INDEX argument, picks the source: tab 3 pages viewed
 * subscriptions through an Rx request keyed by last-viewed time, and every other tab pages
 * followed serials through a callback request keyed by last-updated time. Pull-to-refresh, retry,
 * the first lazy load and enabled bus events funnel into onRefresh, while onFlipOver asks for the
 * next older batch; both end in loadData2. Results replace or merge into the adapter, which the
 * cursor helpers read back to build the next request.
 */
package com.sybevik.jianshu.ui.serial.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.multistate.BaseStateProvider;
import com.sybevik.jianshu.common.multistate.EmptyState;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialReqModel;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialRespModel;
import com.sybevik.jianshu.ui.serial.adapter.FollowedSerialAdapter;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.SafeConsumer;

import retrofit2.Response;

public class FollowedSerialFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener {
    private FollowedSerialAdapter adapter;
    private JSSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Content types sent with every followed-serials request.
     */
    private static final String[] bookTypes = {"book"};
    /**
     * 1 unless the KEY_INDEX argument says otherwise; read in onCreate, before initView hands it
     * to the adapter.
     */
    private int tabIndex = 1;

    private void requestSubscriptions(final boolean refresh) {
        FollowedSerialReqModel reqModel = new FollowedSerialReqModel();
        reqModel.setRefresh(refresh);
        // Each request asks for 15 items.
        reqModel.setCount(15);

        // Refresh asks for items newer than the first shown item, load-more for items older than
        // the last; for example, items updated 500 down to 420 give since=501 on refresh and
        // max=419 on load-more.
        if (refresh) {
            reqModel.setSince_last_updated_at(sinceLastUpdatedCursor());
        } else {
            reqModel.setMax_last_updated_at(maxLastUpdatedCursor());
        }

        ApiManager.getInstance().getFollowedSerials(reqModel, bookTypes,
                new DefaultHttpCallback<Response<FollowedSerialRespModel>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The spinner is turned off here, once the request has completed.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        showFailedView();
                    }

                    @Override
                    public void onSuccess(Response<FollowedSerialRespModel> response) {
                        super.onSuccess(response);
                        if (refresh) {
                            // The header counts only when it is exactly "1"; a refresh flagged
                            // that way replaces the list, since a full batch of newer items need
                            // not reach the items already shown, while other refreshes merge.
                            boolean hasMore = "1".equals(response.headers().get("X-Has-More"));
                            if (hasMore) {
                                if (response.body() != null) {
                                    adapter.setItems(response.body().getSubscriptions());
                                }
                            } else {
                                if (response.body() != null) {
                                    adapter.mergeItems(response.body().getSubscriptions());
                                }
                            }
                        } else {
                            // Load-more results are merged into the existing list.
                            if (response != null && response.body() != null) {
                                adapter.mergeItems(response.body().getSubscriptions());
                            }
                        }
                    }
                }
        );
    }

    public static FollowedSerialFragment newInstance(int index) {
        Bundle args = new Bundle();

        FollowedSerialFragment fragment = new FollowedSerialFragment();
        args.putInt("KEY_INDEX", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single entry for refresh and load-more; tab 3 takes the viewed-subscriptions path, all other
     * tabs the followed-serials path.
     */
    private void loadData2(final boolean refresh) {
        if (tabIndex != 3) {
            requestSubscriptions(refresh);
        } else {
            requestSubscriptionsRx(refresh);
        }
    }

    private void requestSubscriptionsRx(final boolean refresh) {
        // The cursor is computed before the request is sent, from the adapter's current last item.
        HttpClientManager.getApiService().getViewedSubscriptions(viewedCursor(refresh))
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(new BaseResponseObserver<List<FollowedSerialRespModel.SubscriptionsBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showFailedView();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(List<FollowedSerialRespModel.SubscriptionsBean> data) {
                        if (refresh) {
                            // An empty first page switches to the empty state, which on tab 3
                            // shows the not-followed-yet message from getEmptyViewCreator; the old
                            // items stay in the adapter.
                            if (data.isEmpty()) {
                                showEmptyView();
                            } else {
                                adapter.setItems(data);
                            }
                        } else {
                            adapter.mergeItems(data);
                        }
                        // Unlike the callback path, this path stops the spinner itself on both
                        // success and error.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Upper cursor for load-more: one below the last item's update time, so that item is not
     * fetched again; an empty list gives Integer.MAX_VALUE, 2147483647.
     */
    private long maxLastUpdatedCursor() {
        int count = adapter.getAllItems().size();
        if (count <= 0) {
            return Integer.MAX_VALUE;
        } else {
            FollowedSerialRespModel.SubscriptionsBean last = adapter.getItem(count - 1);
            return last.getLast_updated_at() - 1;
        }
    }

    /**
     * Lower cursor for refresh: one above the first item's update time, so that item is not
     * fetched again; an empty list gives 0 as the lower bound.
     */
    private long sinceLastUpdatedCursor() {
        int count = adapter.getAllItems().size();
        if (count <= 0) {
            return 0;
        } else {
            FollowedSerialRespModel.SubscriptionsBean first = adapter.getItem(0);
            return first.getLast_updated_at() + 1;
        }
    }

    @Override
    protected BaseStateProvider getEmptyViewCreator() {
        // Only tab 3 replaces the base empty state, with a not-followed-yet message.
        if (tabIndex != 3) {
            return super.getEmptyViewCreator();
        } else {
            return new EmptyState(getString(R.string.you_have_not_followed_yet));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followed_serial;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_layout_followed_serial;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        refreshLayout = (JSSwipeRefreshLayout) getViewById(R.id.refresh_layout_followed_serial);
        refreshLayout.setOnRefreshListener(this);
        // The adapter is built with tabIndex, so onCreate must have read the argument first; the
        // fragment lifecycle calls onCreate before the view is created.
        adapter = new FollowedSerialAdapter(tabIndex);
        adapter.setOnFlipOverListener(this);
        recyclerView = (RecyclerView) getViewById(R.id.rv_followed_serial);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when KEY_INDEX is missing from non-null arguments, which takes the
            // non-3 path.
            tabIndex = getArguments().getInt("KEY_INDEX");
        }
    }

    @Override
    public void onFlipOver(int nextPage) {
        // nextPage is not used; the next batch is located by the last item's timestamp instead.
        loadData2(false);
    }

    @Override
    public void onRefresh() {
        // Turning the spinner on is posted to the layout's message queue rather than done inline,
        // so it runs after the current layout pass.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadData2(true);
    }

    @Override
    public void onRefreshPage() {
        if (recyclerView != null) {
            // Scrolls to the top first so the refreshed head of the list is in view.
            recyclerView.scrollToPosition(0);
        }
        onRefresh();
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        onRefresh();
    }

    @Override
    protected void onStartLoadData() {
        super.onStartLoadData();
        // Every first lazy load is tracked before the refresh starts.
        EventTracker.trackEvent(getActivity(), "click_my_subscribe_books");
        onRefresh();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        Resources.Theme curTheme = getActivity().getTheme();
        if (adapter != null) {
            adapter.notifyThemeChanged(theme);
        }
        if (refreshLayout != null) {
            // The caller's typedValue is overwritten with the resolved background attribute, so it
            // no longer holds the value passed in.
            curTheme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            refreshLayout.setBackgroundResource(typedValue.resourceId);
            refreshLayout.refreshTheme();
        }
    }

    @Override
    protected void registerRxBusEvents() {
        super.registerRxBusEvents();
        registerRxBusEvent(new SafeConsumer<RequestState>() {
            @Override
            public void consume(RequestState requestState) {
                if (requestState == null) {
                    return;
                }
                // An enabled state triggers a full refresh; a disabled one removes the matching
                // items locally instead.
                if (requestState.enabled) {
                    onRefresh();
                }
                if (adapter != null && adapter.getAllItems() != null) {
                    try {
                        List<FollowedSerialRespModel.SubscriptionsBean> subscriptionsBeans = adapter.getAllItems();
                        // Removing through the iterator lets the loop keep going; removing from
                        // the list directly would throw ConcurrentModificationException on the
                        // next step.
                        for (Iterator<FollowedSerialRespModel.SubscriptionsBean> iterator = subscriptionsBeans.iterator(); iterator.hasNext(); ) {
                            FollowedSerialRespModel.SubscriptionsBean item = iterator.next();
                            if (item != null && !TextUtils.isEmpty(item.getSource_identity())) {
                                if (!requestState.enabled) {
                                    // Matching takes lastUpdated as a whole number in
                                    // source_identity.
                                    if (Pattern.compile("(?<!\\d)" + Pattern.quote(String.valueOf(requestState.lastUpdated)) + "(?!\\d)").matcher(item.getSource_identity()).find()) {
                                        // For example, lastUpdated 42 matches an identity like
                                        // "book-42" but not "1420" or "421"; each removal redraws
                                        // the whole list at once.
                                        iterator.remove();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while filtering is logged and forwarded over the business
                        // bus instead of escaping the consumer.
                        e.printStackTrace();
                        // 线上打印异常
                        BusinessBus.post(null, "mainApps/postException2Bugly", e);
                    }
                }
            }
        });
    }

    /**
     * Cursor for the viewed list: refresh or an empty list starts at Integer.MAX_VALUE, otherwise
     * one below the last item's view time; for example 900 gives 899.
     */
    private long viewedCursor(boolean refresh) {
        int count = adapter.getAllItems().size();
        if (count <= 0 || refresh) {
            return Integer.MAX_VALUE;
        } else {
            FollowedSerialRespModel.SubscriptionsBean last = adapter.getItem(count - 1);
            return last.getLast_viewed_at() - 1L;
        }
    }
}
