/*
 * Shows a paged, pull-to-refresh list of hot-note feed items and hands every load action to a
 * HotNotesPresenter, which calls back into the display methods here. onViewCreated builds the
 * views, the adapter and the presenter before asking for the first load. Pull-to-refresh and a
 * FlowButtonEvent of type 2 on the shared EventBus both lead to the presenter's refresh. The
 * adapter's page-flip and reload callbacks both ask for the next page. Refreshed items go in front
 * of the existing list, and later pages are appended.
 */
package com.sybevik.jianshu.ui.home;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.PagingListeners;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.ui.discovery.adapters.FlowListAdapter;
import com.sybevik.jianshu.ui.home.presenter.HotNotesPresenter;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.FlowButtonEvent;
import com.obrovan.jshulib.rxbus.events.LoadStateEvent;
import jianshu.foundation.rxbus.EventBus;
import jianshu.foundation.rxbus.EventSubscriber;

import java.util.List;

public class HotNotesFragment extends BaseJianShuFragment implements SwipeRefreshLayout.OnRefreshListener, PagingListeners.FlipOverListener, PagingListeners.ReloadListener {
    private RecyclerView mRecyclerView;
    private JSSwipeRefreshLayout mRefreshLayout;
    private FlowListAdapter mHoteNotesAdapter;
    private HotNotesPresenter mHotNotesPresenter;
    /**
     * Handle for the FlowButtonEvent registration made in init; onDetach passes it back to the
     * EventBus to unregister it.
     */
    private io.reactivex.disposables.Disposable mFlowButtonSubscription;


    public static HotNotesFragment newInstance() {
        HotNotesFragment hotNotesFragment = new HotNotesFragment();
        return hotNotesFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_notes_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // Runs after init, so the presenter exists and the adapter is attached before any data is
        // requested.
        mHotNotesPresenter.loadData();
    }

    private void init(View root) {
        mHotNotesPresenter = new HotNotesPresenter(this);
        mRefreshLayout = (JSSwipeRefreshLayout) root.findViewById(R.id.hot_notes_rl);
        setRefreshLayout(mRefreshLayout);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = root.findViewById(R.id.hot_notes_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHoteNotesAdapter = new FlowListAdapter(getContext(), mRecyclerView, new FeedTraceEvent("热门文章", 2));
        mRecyclerView.setAdapter(mHoteNotesAdapter);
        mHoteNotesAdapter.setOnFlipOverListener((PagingListeners.FlipOverListener) this);
        mHoteNotesAdapter.setOnReloadListener((PagingListeners.ReloadListener) this);

        mFlowButtonSubscription = EventBus.getInstance().register(FlowButtonEvent.class, new EventSubscriber<FlowButtonEvent>() {
            @Override
            public void onEvent(FlowButtonEvent event) {
                // Button events arrive from anywhere in the app through the shared bus; only type
                // 2 refreshes this list, using the same path as a pull-to-refresh.
                if (2 == event.type) {
                    onRefresh();
                }
            }
        });
    }

    /**
     * Handles the first page: a null list posts a LoadStateEvent with state 3 instead of touching
     * the adapter, while an empty non-null list is still passed to addItems.
     */
    public void firstDisplayFeeds(List<Flow> flowList) {
        if (flowList != null) {
            mHoteNotesAdapter.addItems(flowList);
        } else {
            EventBus.getInstance().post(new LoadStateEvent(3));
        }
    }

    /**
     * Appends a later page; unlike firstDisplayFeeds, a null list is ignored without posting any
     * event.
     */
    public void displayFeeds(List<Flow> flowList) {
        if (flowList != null) {
            mHoteNotesAdapter.addItems(flowList);
        }
    }

    /**
     * Puts refreshed items ahead of the current ones by inserting at index 0 of the list returned
     * by getItems. For example, items [A, B] refreshed with [X] become [X, A, B]. Editing the list
     * directly does not notify the adapter, so notifyDataSetChanged follows. Null or empty input
     * changes nothing.
     */
    public void addRefreshFeeds(List<Flow> flowList) {
        if (flowList != null && flowList.size() > 0) {
            mHoteNotesAdapter.getItems().addAll(0, flowList);
            mHoteNotesAdapter.notifyDataSetChanged();
        }
    }

    public void hideRefreshLoading() {
        mRefreshLayout.setRefreshing(false);
    }

    public void showRefreshLoading() {
        mRefreshLayout.setRefreshing(true);
    }

    /**
     * onRetryClicked below restarts the first-page load rather than asking for the next page.
     */
    public void showRetryView() {
        showFailedView();
    }

    @Override
    protected void onRetryClicked() {
        mHotNotesPresenter.loadData();
    }

    @Override
    public void onRefresh() {
        mHotNotesPresenter.refresh();
    }

    /**
     * The nextPage argument is ignored; loadNextPage takes no page number, so choosing the page is
     * left to the presenter.
     */
    @Override
    public void onFlipOver(int nextPage) {
        //翻页加载
        mHotNotesPresenter.loadNextPage();
    }

    /**
     * Reload requests use the same next-page call as onFlipOver and likewise ignore nextPage.
     */
    @Override
    public void onReload(int nextPage) {
        mHotNotesPresenter.loadNextPage();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the bus registration made in init, so the anonymous subscriber, which holds a
        // reference to this fragment, stops receiving events.
        EventBus.getInstance().unregister(mFlowButtonSubscription);

    }
}
