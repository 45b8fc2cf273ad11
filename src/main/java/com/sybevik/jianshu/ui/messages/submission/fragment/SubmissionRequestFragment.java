/*
 * Shows the submission inbox as a lazily loaded, paged RecyclerView backed by a
 * SubmissionCollectionPresenter. onStartLoadData starts the first load, and swipe-to-refresh,
 * retry and the adapter's flip-over and reload callbacks all go to the presenter. The presenter
 * answers with appendSubmissionCollections for a fresh first page or showSubmissionCollections for
 * later pages. Record events received while attached do not reload at once; they set a flag that
 * makes the next onResume refresh the list. An empty or failed first load with nothing shown
 * switches to the failed view through the base class.
 */
package com.sybevik.jianshu.ui.messages.submission.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.SubmissionCollection;
import com.sybevik.jianshu.ui.messages.submission.adapter.SubmissionCollectionAdapter;
import com.sybevik.jianshu.ui.messages.submission.contract.SubmissionCollectionPresenter;
import com.sybevik.jianshu.ui.messages.submission.contract.SubmissionCollectionView;
import com.obrovan.jshulib.rxbus.events.RecordEvent;
import com.obrovan.jshulib.rxbus.events.RecordEventSubscriber;

import java.util.List;

/**
 * 投稿的收件箱
 */
public class SubmissionRequestFragment extends LazyLoadFragment implements SubmissionCollectionView {

    private JSSwipeRefreshLayout refreshView;
    protected RecyclerView recyclerView;
    /**
     * Created lazily by getAdapter and shared by the RecyclerView, the paging callbacks and every
     * view method below.
     */
    private SubmissionCollectionAdapter adapter;

    private SubmissionCollectionPresenter presenter;

    public static SubmissionRequestFragment newInstance() {
        return new SubmissionRequestFragment();
    }

    @Override
    public void appendSubmissionCollections(List<SubmissionCollection> list) {
        if (!isActive() || list == null) {
            return;
        }

        // The normal view is restored before items are set, since an earlier empty or failed load
        // may have switched to the failed view.
        showNormalView();
        getAdapter().setItems(list);

    }


    @Override
    protected int getReplaceableViewId() {
        // Names the refresh layout, which wraps the list, as the view LazyLoadFragment works with
        // for its view states.
        return R.id.refresh_view;
    }

    /**
     * Returned as the base AutoFlipOverRecyclerAdapter type; only its paging, item and failure
     * methods are used here.
     */
    protected AutoFlipOverRecyclerAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SubmissionCollectionAdapter();
        }
        return adapter;
    }

    @Override
    protected void initView(View rootView) {
        refreshView = (JSSwipeRefreshLayout) getViewById(R.id.refresh_view);
        recyclerView = (RecyclerView) getViewById(R.id.article_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(getAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setRefreshLayout(refreshView);
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each callback checks the presenter for null because it is supplied separately
                // through setPresenter and may not be set yet.
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int nextPage) {
                if (presenter != null) {
                    presenter.loadPage(nextPage);
                }
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int reloadPage) {
                if (presenter != null) {
                    presenter.loadPage(reloadPage);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the removal in onDetach, so events are received only while the fragment is
        // attached.
        EventBasket.getInstance().addObserver(eventReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.fragment_article_recycler);
    }

    @Override
    public void onDetach() {
        EventBasket.getInstance().removeObserver(eventReceiver);
        super.onDetach();
    }

    /**
     * Set by record events and consumed on the next onResume, so several events before a resume
     * cause just one refresh.
     */
    private boolean hasPendingRefresh = false;

    @Override
    public void onResume() {
        super.onResume();

        if (hasPendingRefresh) {
            // Cleared before refreshing so the same batch of events does not trigger another
            // reload on a later resume.
            hasPendingRefresh = false;
            if(presenter != null) {
                presenter.refresh();
            }
        }
    }

    private RecordEventSubscriber eventReceiver = new RecordEventSubscriber(new RecordEventSubscriber.RecordCallback() {
        @Override
        public void onRecord(RecordEvent.RecordData result) {
            hasPendingRefresh = true;
        }
    });

    @Override
    protected void onRetryClicked() {
        presenter.refresh();
    }

    @Override
    protected void onStartLoadData() {
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showEmpty() {
        // The failed view replaces the list only when no items are shown; a failed refresh with
        // items present leaves them in place.
        if (isActive() && getAdapter().getPureItemCount() == 0) {
            showFailedView();
        }
    }

    @Override
    public void showError() {
        if (isActive()) {
            // A failed next-page load is reported inside the list by the adapter rather than by
            // swapping the whole view.
            getAdapter().showLoadingFailed();
        }
    }

    @Override
    public int getCurrentPage() {
        // Sent by the presenter with every request as the current page.
        return getAdapter().getPageCount();
    }

    @Override
    public void setPresenter(SubmissionCollectionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSubmissionCollections(List<SubmissionCollection> collections) {
        if (isActive() && collections != null) {
            getAdapter().addItems(collections);
        }
    }


}
