/*
 * Shows one user's timeline in a paged list, fetching pages of 15 items through
 * ApiClient.fetchTimeline with the user id from the fragment arguments. onViewCreated builds the
 * list and adapter and runs refreshTimeline, which marks the first page as loaded. After that,
 * pull-to-refresh fetches items newer than the top entry, and reaching the list end fetches items
 * older than the bottom entry. A theme-switch subscription is registered in onAttach and released
 * in onDetach, and each switch restyles the views and the adapter.
 */
package com.sybevik.jianshu.ui.user.userinfo.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.api.ApiConfig;
import com.sybevik.jianshu.base.DeprecatedBaseFragment;
import com.sybevik.jianshu.common.eventbus.events.SwitchThemeEvent;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.TimelineRequestModel;
import com.sybevik.jianshu.ui.user.userinfo.adapter.TimelineAdapter;
import com.sybevik.jianshu.common.widget.recyclerview.PageRecyclerView;
import com.obrovan.haruki.R;

import java.util.Arrays;
import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThemeConstants;

import rx.l;

/** 用户动态页 */
public class TimelineFragment extends DeprecatedBaseFragment{

    private Activity activity;
    /**
     * Read from the "user_id" argument in onAttach; it stays null when no arguments were set and
     * is passed as-is to every fetch.
     */
    private String userId;
    private PageRecyclerView recyclerView;
    private TimelineAdapter adapter;

    private View rootView4;

    /**
     * Set only when refreshTimeline gets a non-null response; until then refresh does a full
     * reload and loadOlderTimeline does nothing.
     */
    private boolean hasLoadedFirstPage;
    /**
     * Holds what register returned in onAttach so onDetach can pass the same value to unregister.
     */
    private l eventSubscription;

    /**
     * Chooses between an incremental fetch above the current top item and a full reload.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.debug(this, "--onRefresh--");
            // loadNewerTimeline reads the top item, so it needs the adapter, a loaded first page
            // and at least one item.
            if (hasLoadedFirstPage && adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
                loadNewerTimeline();
            } else {
                refreshTimeline();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("user_id");
        }
        // Each SwitchThemeEvent is forwarded to applyTheme with the event's theme.
        eventSubscription = EventBus.getInstance().register(SwitchThemeEvent.class, new rx.b.b<SwitchThemeEvent>() {
            @Override
            public void a(SwitchThemeEvent onSwitchThemeEvent) {
                applyTheme(onSwitchThemeEvent.themeEnum);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unregister(eventSubscription);
    }

    /**
     * Creates a new fragment with the user id stored under "user_id", the same key onAttach reads
     * back.
     */
    public static TimelineFragment buildCacheKey(String userId) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The previously held root view is passed in, and the returned view replaces it in
        // rootView4.
        rootView4 = inflateRootView(inflater, container, rootView4, R.layout.fragment_timeline);
        return rootView4;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // List setup and the first full load run only when the base class reports rootViewProvided
        // as false.
        if (!rootViewProvided) {
            initJoinPoints();

            refreshTimeline();
        }
    }

    private void initJoinPoints() {
        recyclerView = (PageRecyclerView) rootView4.findViewById(R.id.recycler_timeline);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The page number from the list is ignored; paging is driven by the id of the last loaded
        // item.
        recyclerView.setOnLoadNextPageListener(new PageRecyclerView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage(int page) {
                loadOlderTimeline();
            }
        });
        adapter = new TimelineAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void loadNewerTimeline() {
        TimelineRequestModel requestModel = new TimelineRequestModel();
        requestModel.count = 15;
        // since_id is one above the top item's id, e.g. a top id of 500 sends "501"; the top item
        // is cast to TimelineRB.
        requestModel.since_id = String.valueOf(((TimelineRB) adapter.getItems().get(0)).id + 1L);

        ApiClient.getInstance().fetchTimeline(userId, requestModel, Arrays.asList(ApiConfig.getInstance().getSupportedTypes()), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((List<TimelineRB>) o);
            }

            public void handleResponse(List<TimelineRB> response) {
                if (response != null && response.size() >= 1) {
                    // A result of exactly 15, the requested count, replaces the whole list; 1 to
                    // 14 items are added above the current ones, and an empty or null result
                    // changes nothing.
                    if (response.size() == 15) {
                        resolveTimelineObjects(response);
                        adapter.setItems(response);
                    } else {
                        resolveTimelineObjects(response);
                        adapter.prependItems(response);
                    }
                }
            }
        });
    }

    /** 刷新所有动态 */
    private void refreshTimeline() {
        // Resets the list's paging state before the first page is requested.
        recyclerView.reset();
        TimelineRequestModel requestModel = new TimelineRequestModel();
        requestModel.count = 15;

        ApiClient.getInstance().fetchTimeline(userId, requestModel, Arrays.asList(ApiConfig.getInstance().getSupportedTypes()), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((List<TimelineRB>) o);
            }

            public void handleResponse(List<TimelineRB> response) {
                if (response != null) {
                    hasLoadedFirstPage = true;
                    // The received count goes to isToEndPage before the empty check, so an empty
                    // first page also reaches it.
                    recyclerView.isToEndPage(response.size());

                    // An empty result shows the no-content view and leaves the adapter untouched.
                    if (response.size() < 1) {
                        showNoContent();
                    } else {
                        hideNoContent();
                        resolveTimelineObjects(response);
                        adapter.setItems(response);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Calls setFinishLoad(true) on the list when the callback completes.
                recyclerView.setFinishLoad(true);
            }
        });
    }

    /** 解析每条动态的源头和目标对象 */
    private void resolveTimelineObjects(List<TimelineRB> response) {
        // getObject() is called on each non-null source and target and its result is discarded, so
        // any work it does happens before the items reach the adapter.
        for (TimelineRB entire : response) {
            if (entire.source != null) {
                entire.source.getObject();
            }
            if (entire.target != null) {
                entire.target.getObject();
            }
        }
    }

    /** 加载老消息 */
    private void loadOlderTimeline() {
        // Before the first page has loaded, a next-page request does nothing, not even
        // setFinishLoad.
        if (hasLoadedFirstPage) {
            if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                TimelineRequestModel requestModel = new TimelineRequestModel();
                requestModel.count = 15;
                // max_id is one below the bottom item's id, e.g. a bottom id of 300 sends "299".
                requestModel.max_id = String.valueOf(((TimelineRB) adapter.getItems().get(adapter.getItems().size() - 1)).id - 1L);

                ApiClient.getInstance().fetchTimeline(userId, requestModel, Arrays.asList(ApiConfig.getInstance().getSupportedTypes()), new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((List<TimelineRB>) o);
                    }

                    public void handleResponse(List<TimelineRB> response) {
                        if (response != null) {
                            resolveTimelineObjects(response);
                            recyclerView.isToEndPage(response.size());

                            // Items are appended straight to the adapter's own list, and the whole
                            // list is redrawn with notifyDataSetChanged.
                            adapter.getItems().addAll(response);
                            adapter.notifyDataSetChanged();
                            recyclerView.setFinishLoad(true);
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        super.onFailure(code, error);
                        // A failed request reports setFinishLoad(false) to the list instead of
                        // true.
                        recyclerView.setFinishLoad(false);
                    }
                });
            } else {
                // With no items there is no bottom id to page from, so the list is told
                // setFinishLoad(false).
                recyclerView.setFinishLoad(false);
            }
        }
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum theme) {
        super.applyTheme(theme);
        TypedValue typedValue = new TypedValue();
        Resources.Theme themeRef = getActivity().getTheme();

        // One TypedValue is reused, and each resolveAttribute overwrites it, so its resourceId is
        // read before the next lookup.
        themeRef.resolveAttribute(R.attr.common_bg_height, typedValue, true);
        rootView4.findViewById(R.id.view_top_timeline).setBackgroundResource(typedValue.resourceId);
        rootView4.findViewById(R.id.view_bottom_timeline).setBackgroundResource(typedValue.resourceId);
        // The list gets its background from common_bg_white_black, which is set only when the list
        // exists.
        if (recyclerView != null) {
            themeRef.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            recyclerView.setBackgroundResource(typedValue.resourceId);
        }
        // The theme is also passed on to the adapter after the fragment's own views are styled.
        adapter.notifyThemeChanged(theme);

    }

}
