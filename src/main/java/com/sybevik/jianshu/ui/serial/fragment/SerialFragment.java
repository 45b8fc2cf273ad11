/*
 * Hosts the main serial feed, with banners, categories, recommendation lists and paged book items
 * in one adapter, loaded by a SerialListPresenter that calls back through the SerialView methods.
 * orderBy is the shared state: selectOrderBy, refresh and flip-over all pass it to the presenter,
 * and addItems and setItems stamp it onto the adapter as the source. Pull-to-refresh, the login
 * event and onRefreshPage end in onRefresh, which also posts a home page refresh event. The
 * adapter's trigger runs while the fragment is visible, pauses when it is hidden and is destroyed
 * with the host activity.
 */
package com.sybevik.jianshu.ui.serial.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.OnHomePageFragmentRefreshEvent;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.core.http.models.BookRecommendCategory;
import com.sybevik.jianshu.core.http.models.SerialList;
import com.sybevik.jianshu.ui.serial.adapter.SerialAdapter;
import com.sybevik.jianshu.ui.serial.contract.SerialPresenter;
import com.sybevik.jianshu.ui.serial.contract.SerialView;
import com.sybevik.jianshu.ui.serial.presenter.SerialListPresenter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.view.DateTipsAnimator;
import com.obrovan.wireless.search.SearchActivity;
import com.obrovan.wireless.tracker.EventTracker;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class SerialFragment extends LazyLoadFragment implements SerialView,
        SwipeRefreshLayout.OnRefreshListener,
        AutoFlipOverRecyclerViewAdapter.ReloadListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener {
    private SerialAdapter adapter;
    private SerialPresenter presenter;
    private JSSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Current list order, starting at "selection"; changed only by selectOrderBy.
     */
    private String orderBy = "selection";
    private TextView toastView;
    /**
     * Login subscription held from onAttach to onDetach.
     */
    private Disposable busDisposable;
    private ImageView searchIcon;

    public static SerialFragment newInstance() {
        Bundle args = new Bundle();
        SerialFragment fragment = new SerialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_serial;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_layout_serial;
    }

    @Override
    protected int getStatusBarViewId() {
        return R.id.v_serial_status_bar;
    }

    @Override
    public void showBanners(List<BannerRB> banners) {
        adapter.setBanners(banners);
        adapter.initToStartTrigger();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addItems(List<BookRecommend> items) {
        // A null page is ignored, so the list and its source stay as they were.
        if (items != null) {
            adapter.addItems(items);
            // The source is restamped with the current orderBy on every append.
            adapter.setSource(orderBy);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<BookRecommend> items) {
        if (items != null) {
            adapter.setItems(items);
            adapter.setSource(orderBy);
            adapter.notifyDataSetChanged();
        } else {
            // A null list clears the items but leaves the source unchanged.
            adapter.setItems(new ArrayList<BookRecommend>());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectOrderBy(String orderBy) {
        // The new order is stored before loading so later flip-overs and refreshes use it; page 1
        // is then requested with isRefreshPage true.
        this.orderBy = orderBy;
        presenter.loadPage(1, orderBy, true);
        Map<String,String> map = new HashMap<>();
        map.put("orderBy",this.orderBy);
        EventTracker.trackEventMap(getContext(),"the_list_exposure",map);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        refreshLayout = (JSSwipeRefreshLayout) getViewById(R.id.refresh_layout_serial);
        refreshLayout.setOnRefreshListener(this);
        // Hands the layout to the base fragment as well as listening for pulls on it.
        setRefreshLayout(refreshLayout);
        recyclerView = (RecyclerView) this.getViewById(R.id.rv_serial);
        toastView = (TextView) this.getViewById(R.id.refresh_toast);
        // The search icon and three top bar views are styled through the base view builder.
        searchIcon = (ImageView) mViewBuilder.setUnusedAttr(R.id.search_top_serial).build();
        mViewBuilder.setUnusedAttr(R.id.topLine).applyBackground().build();
        mViewBuilder.setUnusedAttr(R.id.frame_toolbar).applyToolbarBackground().build();
        mViewBuilder.setUnusedAttr(R.id.text_title_user).setBackgroundAttr(com.sybevik.jianshu.R.attr.gray0).applyAttr().build();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.start(getActivity());
                EventTracker.trackSearchClick(getActivity(),"优选");
            }
        });

        DateTipsAnimator.create(toastView);
        // The presenter is created before the adapter; both must exist before any load, refresh or
        // bus callback reaches them.
        presenter = new SerialListPresenter(this);
        adapter = new SerialAdapter(this);
        // The trigger is destroyed with the activity only when the host is a BaseJianShuActivity;
        // other hosts register no listener.
        if (getActivity() instanceof BaseJianShuActivity) {
            ((BaseJianShuActivity) getActivity()).addOnActivityDestroyListener(new BaseJianShuActivity.ActivityDestroyListener() {
                @Override
                public void onActivityDestroy() {
                    if (adapter != null) {
                        adapter.destroyTrigger();
                    }
                }
            });
        }
        adapter.setOnReloadListener(this);
        adapter.setOnFlipOverListener(this);
        adapter.setEndViewEnable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendRecommendations(List<BookRecommend> list) {
        adapter.setBookRecommends(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCategories(List<BookRecommendCategory> data) {
        adapter.setCategories(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        busDisposable = jianshu.foundation.event.EventBus.getInstance().subscribeByType(LoginStatusEvent.class, new SafeConsumer<LoginStatusEvent>() {
            @Override
            public void consume(LoginStatusEvent event) {
                // A login change resets the presenter before the feed is reloaded from the top.
                presenter.reset();
                scrollToTopAndRefresh();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // busDisposable is null only if onAttach never ran; unsubscribing stops login events from
        // reaching this fragment after detach.
        if (busDisposable != null) {
            jianshu.foundation.event.EventBus.getInstance().unsubscribe(busDisposable);
        }
    }

    @Override
    public void onFlipOver(int nextPage) {
        if (presenter != null) {
            // false marks a next-page load, unlike the true passed by selectOrderBy.
            presenter.loadPage(nextPage, orderBy, false);
        }
    }

    @Override
    public void onRefresh() {
        presenter.refresh(orderBy);

        // Every refresh also notifies other listeners through the event bus.
        EventBus.getInstance().post(new OnHomePageFragmentRefreshEvent());
    }

    @Override
    public void onReload(int currentPage) {
    }

    @Override
    public void onRefreshPage() {
        scrollToTopAndRefresh();
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        // Retry restarts the presenter through the same path as the first load.
        onStartLoadData();
    }

    @Override
    protected void onStartLoadData() {
        presenter.start();
        Map<String,String> map = new HashMap<>();
        // The exposure event for the first load reports "selection" whatever orderBy holds at the
        // time.
        map.put("orderBy","selection");
        EventTracker.trackEventMap(getContext(),"the_list_exposure",map);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        // The refresh layout, created in initView, refreshes its colours only if it exists.
        adapter.notifyThemeChanged(theme);
        if (refreshLayout != null) {
            refreshLayout.refreshTheme();
        }
    }

    public void scrollToTopAndRefresh() {
        // A repeat call flagged by ViewUtils returns without scrolling or refreshing.
        if (ViewUtils.isRepeatClick(recyclerView)) {
            return;
        }
        recyclerView.scrollToPosition(0);
        // The spinner and the refresh are posted to the layout's message queue rather than run
        // inline.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can be called before initView, so the adapter may still be null
            // here.
            if (adapter != null) {
                // The trigger runs while the fragment is visible and pauses in the branch below
                // when it is hidden.
                adapter.startTrigger();
            }
        } else {
            if (adapter != null) {
                adapter.pauseTrigger();
            }
        }
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void stopRefreshing() {
        // Ends the spinner started by scrollToTopAndRefresh or a pull.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showSerialHeader(SerialList serialList) {
        // Header data is stored as the adapter's preferred special list; the footer and editor
        // lists below go to separate adapter slots.
        adapter.setPreferredSpecialList(serialList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSerialFooter(SerialList serialList) {
        adapter.setPreferredSerialList(serialList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSerialList(SerialList serialList) {
        adapter.setEditorList(serialList);
        adapter.notifyDataSetChanged();
    }
}
