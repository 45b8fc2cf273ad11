/*
 * Shows a feed for logged-out users: FlowPresenter loads flows and calls back into showFlows,
 * appendFlows, insertFlows and refreshAds, which fill a HomePagerAdapter. Loads start when the
 * view is created, refresh on swipe, on a HomeRefreshEvent of type 0 or an ErrorCodeHolder with
 * code 3001, and page on flip-over or reload. Cached ads from the presenter are placed into the
 * first page at every fourth position until the slot limit in lastAdIndex is reached; once more
 * data has loaded, refreshAds only requests ads again. Clicking or closing an ad destroys it and
 * removes its row, and a click swaps in the next cached ad.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.HomeRefreshEvent;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.FlowPresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters.FlowView;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.obrovan.jshulib.flow.holder.OnAdListenerCallBack;
import com.obrovan.jshulib.rxbus.events.CodeHolder;
import com.obrovan.jshulib.rxbus.events.ErrorCodeHolder;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class UnLoginHotNoteFragment extends BaseJianShuFragment implements SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener, OnAdListenerCallBack, FlowView {
    private JSSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomePagerAdapter adapter;
    private FlowPresenter presenter;
    private View rootView;
    private Activity activity;
    private Disposable feedEventSubscription;
    private Disposable refreshEventSubscription;
    /**
     * False until refreshAds first gets a non-empty list; only that first pass sets lastAdIndex.
     */
    private boolean adLoadStarted = false;
    /**
     * Set by appendFlows or insertFlows.
     */
    private boolean hasLoadedData = false;

    /**
     * With -1 and 1, isAdSlotReached is false (-1 + 1 != 1) until refreshAds sets lastAdIndex.
     */
    private int lastAdIndex = -1;
    /**
     * Number of the next ad slot, starting at 1; slot n sits at list index 4n-1 and advances only
     * when an ad is placed.
     */
    private int adInsertCount = 1;

    /**
     * Needs the presenter created in onAttach, because this ends by calling presenter.start().
     */
    private void initViews(View view) {
        rootView = view.findViewById(R.id.unlogin_hotnote_root_ly);
        recyclerView = view.findViewById(com.sybevik.jianshu.R.id.recyclerView);
        refreshLayout = view.findViewById(com.sybevik.jianshu.R.id.refresh_view);
        // The 3001 given to the trace event is the same code that the ErrorCodeHolder subscription
        // reacts to.
        adapter = new HomePagerAdapter(activity, recyclerView, new FeedTraceEvent("未登录关注页", 3001));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setFollowAdListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        setRefreshLayout(refreshLayout);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        //开始加载未登录关注页面数据
        presenter.start();
    }

    /**
     * Earlier subscriptions are dropped first, so creating the view again leaves just one handler
     * per event type.
     */
    private void subscribeToEvents() {
        if (refreshEventSubscription != null) {
            EventBus.getInstance().unsubscribe(refreshEventSubscription);
        }
        if (feedEventSubscription != null) {
            EventBus.getInstance().unsubscribe(feedEventSubscription);
        }
        refreshEventSubscription = EventBus.getInstance().subscribeByType(HomeRefreshEvent.class, new SafeConsumer<HomeRefreshEvent>() {
            @Override
            public void consume(HomeRefreshEvent event) {
                if(event != null){
                    // Only a refresh event of type 0 reloads this feed.
                    if(event.getType() == 0){
                        onRefresh();
                    }
                }
            }
        });
        feedEventSubscription = EventBus.getInstance().subscribeByType(ErrorCodeHolder.class, new SafeConsumer<ErrorCodeHolder>() {
            @Override
            public void consume(ErrorCodeHolder errorCodeHolder) {
                if (3001 == errorCodeHolder.code) {
                    onRefresh();
                }
            }
        });
    }

    /**
     * Ad placement is skipped when the presenter reports no unshown flow or all ad slots are
     * filled.
     */
    private boolean shouldSkipAdLoad() {
        return presenter.hasNoUnshownFlow() || isAdSlotReached();
    }

    private void requestAds() {
        presenter.reloadAds();
    }

    public static UnLoginHotNoteFragment newInstance() {
        return new UnLoginHotNoteFragment();
    }

    /**
     * True once the number of placed ads, adInsertCount - 1, equals lastAdIndex; for example, with
     * lastAdIndex 3 it becomes true after the third ad, when adInsertCount is 4.
     */
    private boolean isAdSlotReached() {
        return lastAdIndex + 1 == adInsertCount;
    }

    @Override
    public void appendFlows(List<Flow> flows) {
        Trace.d("加载数据" + flows);
        // Once append or prepend has run, hasLoadedData stays true and refreshAds no longer inserts
        // ads.
        if(flows != null) {
            hasLoadedData = true;
            // Flows from later pages pass through presenter.injectAds before they reach the
            // adapter.
            List<Flow> flowList = presenter.injectAds(flows);
            adapter.addItems(flowList);
        }
    }

    @Override
    public void insertFlows(List<Flow> flows) {
        Trace.d("加载数据" + flows);
        if(flows != null && flows.size() > 0) {
            hasLoadedData = true;
            List<Flow> flowList = presenter.injectAds(flows);
            // New flows go at index 0 of the adapter's item list, and then the whole list is
            // redrawn.
            adapter.getAllItems().addAll(0, flowList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onAdClick(int itemPosition, IADEntity adEntity) {
        Trace.d("LanRen", "[onAdClick] 删除条目数据: " + itemPosition);
        // 点击处理 删除广告
        CachedNativeAd cachedDrawAd = (CachedNativeAd) adEntity;
        cachedDrawAd.adDestroy();
        // 删除该条 广告
        if (itemPosition < adapter.getItemCount()) {
            adapter.removeItem(itemPosition);
        }
        // With nothing unshown in the cache, the clicked ad's row stays empty and only a new ad
        // load is requested.
        if (presenter.hasNoUnshownFlow()) {
            Trace.d("LanRen", " 确定没广告缓存数据");
            requestAds();
            return;
        }
        Trace.d("LanRen", " 广告缓存里面有数据了，position" + itemPosition);
        // The first cached flow is marked shown and placed where the clicked ad was, and then more
        // ads are requested to refill the cache.
        Flow cachedAd = presenter.getFlowCache().remove(0);
        if (cachedAd != null && itemPosition < adapter.getAllItems().size()) {
            cachedAd.getFlowObject().setHasShow(true);
            adapter.addItem(cachedAd, itemPosition);
        }
        requestAds();
    }

    @Override
    public void onAdClose(int itemPosition, IADEntity adEntity) {
        Trace.d("LanRen", "[onAdClose] 删除条目数据: " + itemPosition);
        // 关闭 删除广告
        CachedNativeAd cachedDrawAd = (CachedNativeAd) adEntity;
        cachedDrawAd.adDestroy();
        // 删除该条 广告
        if (itemPosition < adapter.getItemCount()) {
            adapter.removeItem(itemPosition);
        }
    }

    @Override
    public void onAdExpose(int itemPosition, IADEntity adEntity) {
        if (adEntity == null) return;
        Trace.d("LanRen", "[onAdExpose] 条目被曝光: " + itemPosition + " code: " + adEntity.hashCode());
        CachedNativeAd cachedDrawAd = (CachedNativeAd) adEntity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // Creating the presenter in onAttach makes it available to requestAds and initViews in
        // onViewCreated.
        presenter = new FlowPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlogin_hotnote, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unsubscribe(feedEventSubscription);
        EventBus.getInstance().unsubscribe(refreshEventSubscription);
    }

    @Override
    public void onFlipOver(int position) {
        presenter.loadMoreFlows();
    }

    @Override
    public void onRefresh() {
        // Refresh is ignored until the views exist; the list scrolls to the top before new flows
        // are requested.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            presenter.refreshFlows();
        }
    }

    @Override
    public void onReload(int position) {
        presenter.loadMoreFlows();
    }

    @Override
    protected void onRetryClicked() {
        presenter.start();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        if (getContext() != null) {
            Resources.Theme skinTheme = getContext().getTheme();
            // Applies the theme to the adapter before the root background is resolved from the
            // context theme.
            applyTheme(theme);
            skinTheme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            rootView.setBackgroundResource(typedValue.resourceId);
            if (refreshLayout != null) {
                refreshLayout.refreshTheme();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before initViews creates the adapter. If refreshAds runs that early, it returns at the
        // null adapter check.
        requestAds();
        initViews(view);
        subscribeToEvents();
    }

    @Override
    public void showError() {
        showFailedView();
    }

    @Override
    public void showFlows(boolean shouldTrigger, List<Flow> flows) {
        Trace.d("加载数据" + flows);
        if(flows!=null && flows.size()>0) {
            // A non-empty list replaces the adapter's items. An empty or null one keeps the old
            // items and posts CodeHolder(3) only when shouldTrigger is set.
            adapter.setItems(flows);
        } else {
            if (shouldTrigger) {
                EventBus.getInstance().post(new CodeHolder(3));
            }
        }
    }

    @Override
    public void refreshAds() {
        try {
            // Once no ads can be placed or more data has loaded, this only asks the presenter to
            // load ads again.
            if (shouldSkipAdLoad() || hasLoadedData) {
                Trace.d("  : addAdLoadData : " + lastAdIndex + "adRealInsertCount:" + adInsertCount);
                requestAds();
                return;
            }

            if (adapter == null) {
                return;
            }
            List<Flow> list = adapter.getAllItems();
            if (list == null || list.isEmpty()) {
                return;
            }

            // One ad slot for every three items, so a list with fewer than 3 items gets no ads.
            int size = list.size() / 3;
            if (size == 0) {
                return;
            }
            if (!adLoadStarted) {
                lastAdIndex = size;
            }
            int adSize = presenter.getFlowCache().size();
            // Example: 10 items give size 3, so lastAdIndex is 3 on the first pass. With 5 cached
            // ads, adCount is 3, and insertAdsAt fills indexes 3, 7 and 11 as the list grows to
            // 13.
            int adCount = Math.min(adSize, size);
            Trace.d("  : size-> " + size + "  adSize -> : " + adSize + "  adCount -> : " + adCount);
            if (adCount > 0) {
                insertAdsAt(list, adCount);
            }
            adLoadStarted = true;
        } catch (Exception e) {
            Trace.e("Error loading ads: ", e);
        }
    }

    private void insertAdsAt(List<Flow> list, int adCount) {
        for (int i = 1; i <= adCount; i++) {
            if (isAdSlotReached()) {
                return;
            } else {
                // Equals 4 * adInsertCount - 1: slot 1 is index 3 and slot 2 is index 7, leaving
                // three feed items between ads.
                int pos = adInsertCount * 3 + adInsertCount - 1;
                if (pos < list.size()) {
                    Flow item = list.get(pos);
                    // 类型为 20 的条目或已加载过更多数据时不插入广告
                    int feedType = item.getFlowType();
                    if (feedType == 20 || hasLoadedData) {
                        continue;
                    }
                    // If the presenter has no ad to give, adInsertCount stays the same and the
                    // next iteration tries the same position again.
                    Flow cachedAd = presenter.pollFlow();
                    if (cachedAd != null) {
                        adapter.addItem(cachedAd, pos);
                        adInsertCount++;
                    }
                }
            }
        }
    }

    public void applyTheme(ThemeManager.THEME theme) {
        // The theme can switch before initViews has created the adapter.
        if (adapter != null) {
            adapter.notifyThemeChanged(theme);
        }
    }
}
