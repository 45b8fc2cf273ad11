/*
 * Shows the discovery collection page as a three-column grid of big banners, small banners and
 * subjects, with pull-to-refresh, paging when the list is flipped over, and a fresh reload
 * whenever the login status changes. initView builds the DiscoveryCollectionAdapter and hands it
 * to a SubjectPresenterImpl, which loads data and calls back through the SubjectView methods here
 * to fill that adapter and to end or fail loading. Every callback uses the presenter or the
 * adapter, so initView must run before any of them. The adapter's trigger is started, paused and
 * destroyed from visibility changes and the host activity's destruction.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.OnHomePageFragmentRefreshEvent;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.discover.presenter.SubjectPresenterImpl;
import com.sybevik.jianshu.discover.presenter.SubjectView;
import com.sybevik.jianshu.ui.discovery.adapters.DiscoveryCollectionAdapter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.view.DateTipsAnimator;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class DiscoveryCollectionFragment extends LazyLoadFragment implements SubjectView,
        SwipeRefreshLayout.OnRefreshListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener,AutoFlipOverRecyclerViewAdapter.ReloadListener {
    private JSSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private SubjectPresenterImpl presenter;
    private DiscoveryCollectionAdapter adapter;
    /**
     * Shows the count of new subjects after a refresh that clears data, as done in appendSubjects.
     */
    private DateTipsAnimator toastController;

    public static DiscoveryCollectionFragment newInstance() {
        Bundle bundle = new Bundle();
        DiscoveryCollectionFragment f = new DiscoveryCollectionFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_layout_special_subject;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery_collection;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        mViewBuilder.viewId(R.id.refresh_layout_special_subject);
        mViewBuilder.defaultBackground();
        // Each build returns the view for the id set just before it, styled by the calls in
        // between, so the id is set again before every build.
        swipeRefreshLayout = (JSSwipeRefreshLayout) mViewBuilder.build();
        mViewBuilder.viewId(R.id.rv_special_subject);
        recyclerView = (RecyclerView) mViewBuilder.build();
        mViewBuilder.viewId(R.id.refresh_toast);
        toastController = DateTipsAnimator.create((TextView) mViewBuilder.build());
        swipeRefreshLayout.setOnRefreshListener(this);
        setRefreshLayout(swipeRefreshLayout);

        adapter = new DiscoveryCollectionAdapter();
        // The presenter takes the adapter, so the adapter is created first, and both exist before
        // any view callback can reach them.
        presenter = new SubjectPresenterImpl(this, adapter);

        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        // The adapter's trigger is destroyed with the host activity only when that activity is a
        // BaseJianShuActivity; with any other host no destroy listener is registered.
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
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
        // A reload after a failed page asks the presenter for the next page, just as onReload
        // below does.
        adapter.setOnReloadListener(new AutoFlipOverRecyclerViewAdapter.ReloadListener() {
            @Override
            public void onReload(int position) {
                presenter.loadMore();
            }
        });
    }

    private Disposable busSubscription;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subscription lives from attach to detach; on any login status event the presenter is
        // reset and the list is scrolled to the top and refreshed.
        busSubscription = EventBus.getInstance().subscribeByType(
                LoginStatusEvent.class, new SafeConsumer<LoginStatusEvent>() {
                    @Override
                    public void consume(LoginStatusEvent event) {
                        presenter.reset();
                        scrollToTopAndRefresh();
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null only when onAttach never ran; the disposable is handed back to the bus to end the
        // subscription.
        if (busSubscription != null) {
            EventBus.getInstance().unsubscribe(busSubscription);
        }
    }

    @Override
    public void onFlipOver(int lastPostion) {
        presenter.loadMore();
    }

    @Override
    public void onRefresh() {
        // Other listeners on the bus are told about the refresh before this page's own data is
        // reloaded.
        EventBus.getInstance().post(new OnHomePageFragmentRefreshEvent());
        presenter.refresh();
    }

    @Override
    public void onRefreshPage() {
            scrollToTopAndRefresh();
    }

    private void scrollToTopAndRefresh() {
        // Repeated triggers in quick succession, as judged by ViewUtils.isRepeatClick, are dropped
        // so one tap does not start several refreshes.
        if (ViewUtils.isRepeatClick(recyclerView)) return;
        recyclerView.scrollToPosition(0);
        // The spinner is switched on in a posted Runnable, after the scroll is queued, and
        // onRefresh is called by hand because setRefreshing(true) does not notify the refresh
        // listener.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onReload(int lastPostion) {
        presenter.loadMore();
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        // Retry restarts the presenter from its start rather than loading the next page.
        onStartLoadData();
    }

    @Override
    protected void onStartLoadData() {
        presenter.start();
    }

    @Override
    public void showBanners(List<BannerRB> banners) {
        adapter.setBigBanners(banners);
        // New big banners reset the adapter's trigger before redrawing; sub-banners below only
        // redraw.
        adapter.initToStartTrigger();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSubBanners(List<SubBanneRb> subBanners){
        adapter.setSmallBanners(subBanners);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSubjects(List<SubjectRespModel> subjects) {
        if(subjects!=null){
            // The followed-subjects flag is read from the login state at the moment the list
            // arrives and is left unchanged when the list is null, though setItems still receives
            // null.
            adapter.setMineFollowedShown(LoginChecker.isLoggedIn());
        }
        adapter.setItems(subjects);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before initView, while adapter is still null, hence the checks; the trigger
        // runs only while the page is visible to the user.
        if (isVisibleToUser) {
            if (adapter != null) adapter.startTrigger();
        } else {
            if (adapter != null) adapter.pauseTrigger();
        }
    }

    @Override
    public void showLoadErrorView() {
        // The failed view replaces the page only when nothing is shown yet; otherwise earlier
        // content stays on screen.
        if (adapter.isEmpty()) {
            showFailedView();
        }
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void onLoadComplete() {
        // Ends the spinner whether it was started by a swipe or by scrollToTopAndRefresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void appendSubjects(int type, boolean isClearData, List<SubjectRespModel> subjects) {
        // type 1 appends a further page; type 2 is a refresh, whose new items go on top when isClearData is set
        if (type == 1) {
            adapter.addItems(subjects);
        } else if (type == 2) {
            // Example: a refresh with isClearData set and 8 subjects shows a tip with 8 and
            // inserts them at position 0 above the existing items; any type other than 1 or 2 is
            // ignored.
            if (isClearData) {
                toastController.showTips(subjects.size());
                adapter.addItems(0, subjects);
            }else{
                adapter.addItems(subjects);
            }
        }
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

    @Override
    public void showLoadMoreError() {
        // The footer shows a failed state; the reload listener set in initView then asks the
        // presenter to load that page again.
        adapter.showFooterViewAsLoadingFailed();
    }
}
