/*
 * Shows a paged, refreshable list of recommended authors with no title bar, plus a start panel
 * that slides in while follow requests are pending. It acts as the AddSubscribeView in the same
 * way as the titled recommend fragment: adapter paging drives loadMore and refresh, and results
 * arrive through onDataLoaded, appendItems, displayError and onLoadFailed. initView finds the
 * panel and builds its two animators. A subscription made in onAttach listens for RequestState
 * events, counts the pending ones to start those animators, and updates the matching author's
 * follow flag in the list. Clicking the panel posts a CodeHolder event.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribeView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.RecommendAdapterV2;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.CodeHolder;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class RecommendFragmentV2 extends BaseRecyclerViewFragmentTemp implements AddSubscribeView, View.OnClickListener {

    private ViewGroup startLayout;

    /**
     * Slide distance shared by all instances, computed once when the class loads from 120 dp.
     */
    private static int offsetPx = DeviceUiUtils.dpToPx(120.0F);

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    /**
     * Number of RequestState events with enabled true not yet matched by a disabled one. The panel
     * animations start when it goes from 0 to 1 and from 1 back to 0.
     */
    private int loadingCount = 0;

    private AddSubscribePresenter presenter;

    private RecommendAdapterV2 adapter;

    /**
     * String ids of all loaded items in adapter order, passed to loadMore; the array is empty when
     * nothing is loaded.
     */
    private String[] getSeenIds() {
        int count = getAdapter().getPureItemCount();
        String[] seenIds = new String[count];
        for (int i = 0; i < count; ++i) {
            seenIds[i] = String.valueOf(getAdapter().getItem(i).id);
        }
        return seenIds;
    }

    /**
     * Only builds the 300 ms animator that moves the panel down by offsetPx from its resting
     * position; the RequestState handler starts it later.
     */
    private void hideStartLayout() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(startLayout, "translationY", 0, offsetPx);
        hideAnimator = new AnimatorSet();
        hideAnimator.play(anim);
        hideAnimator.setDuration(300);
    }

    /**
     * Builds the 300 ms animator that moves the panel from offsetPx below back to its resting
     * position; it is started when loadingCount reaches 1.
     */
    private void showStartLayout() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(startLayout, "translationY", offsetPx, 0);
        showAnimator = new AnimatorSet();
        showAnimator.play(anim);
        showAnimator.setDuration(300);
    }

    public static RecommendFragmentV2 newInstance(){
        return new RecommendFragmentV2();
    }


    @Override
    public void displayError() {
        if(!isActive())
            return;

        getAdapter().showLoadingFailed();
    }

    @Override
    public void onLoadFailed() {
        if(!isActive())
            return;

        showFailedView();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        startLayout = (ViewGroup)getViewById(R.id.newStartLy);
        startLayout.setOnClickListener(this);

        // Both animators must exist before a RequestState event is handled, because the handler
        // starts them directly.
        showStartLayout();
        hideStartLayout();


        // The paging callbacks read the next page, page size and seen ids from the adapter when
        // they fire; their nextPage argument is not used.
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int nextPage) {
                presenter.loadMore(getAdapter().getNextPage(), getAdapter().getPageCount(), getSeenIds());
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int nextPage) {
                presenter.loadMore(getAdapter().getNextPage(), getAdapter().getPageCount(), getSeenIds());
            }
        });

        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh(getAdapter().getPageCount());
            }
        });

    }

    @Override
    public int getPageCount() {
        return getAdapter().getPageCount();
    }

    @Override
    protected void loadData() {
        if(presenter != null){
            presenter.start();
        }
    }

    @Override
    public int getNextPage(){
        return getAdapter().getNextPage();
    }

    @Override
    public void appendItems(List<DefaultEntity> items) {
        if(!isActive())
            return;

        if(items != null)
            getAdapter().addItems(items);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The handler uses startLayout, both animators and the adapter field, which initView and
        // getAdapter set up.
        registerRxBusEvent(RequestState.class, new SafeConsumer<RequestState>() {
            @Override
            public void consume(RequestState requestState) {
                // Example: two enabled events raise loadingCount to 2, but only the first starts
                // the show animation. Two disabled events then bring it back to 0, and the second
                // starts the hide animation. Visibility is only ever set to VISIBLE here; hiding
                // is done by the slide alone.
                if(requestState.enabled) {
                    startLayout.setVisibility(View.VISIBLE);
                    loadingCount++;
                    if (loadingCount == 1) {
                        showAnimator.start();
                    }
                } else {
                    loadingCount--;
                    if (loadingCount == 0) {
                        hideAnimator.start();
                    }
                }
                // Finds the first user item whose id, compared as a string, equals lastUpdated. It
                // sets that item's following flag to the event's enabled value, redraws only that
                // row and stops. For example, lastUpdated 42 matching item 3 updates item 3 and
                // ends the loop.
                for(int i=0; i<adapter.getAllItems().size(); i++) {
                    if(adapter.getItem(i).isTypeUser()) {
                        DefaultEntity entity = getAdapter().getItem(i);
                        if (String.valueOf(entity.user.id).equals(String.valueOf(requestState.lastUpdated))) {
                            entity.user.is_following_user = requestState.enabled;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Posts CodeHolder(2) on the shared EventBus, then records the click for analytics.
        EventBus.getInstance().post(new CodeHolder(2));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Supplies its own layout, which must contain the newStartLy panel that initView looks up.
        return getRootView(inflater,container, R.layout.fragment_recommend_author_layout);
    }

    @Override
    protected void onRetryClicked() {
        presenter.refresh(getPageCount());
    }

    @Override
    public void setPresenter(AddSubscribePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected RecommendAdapterV2 getAdapter() {
        if(adapter == null){
            // Created once with a fixed author subtitle, since this fragment takes no title
            // argument.
            adapter = new RecommendAdapterV2("推荐作者");
        }
        return adapter;
    }

    @Override
    protected boolean needTitleBar() {
        // No title bar, unlike the titled variant.
        return false;
    }

    @Override
    public void onDataLoaded(List<DefaultEntity> entities) {
        if(!isActive())
            return;

        // Null is ignored and an empty list shows the empty view; otherwise the items replace the
        // current contents.
        if (entities == null)
            return;

        if(entities.size()== 0){
            showEmptyView();
        } else {
            showNormalView();

            getAdapter().setItems(entities);
        }
    }
}
