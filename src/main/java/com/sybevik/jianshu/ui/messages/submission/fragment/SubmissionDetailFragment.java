/*
 * Shows one paged list of unhandled collection items whose data comes from an
 * UnHandledCollectionPresenter supplied through setPresenter. User actions flow out to the
 * presenter: swipe-to-refresh and the retry click call refresh, while the adapter's flip-over and
 * reload callbacks request a specific page. Results flow back in, where appendUnHandledCollections
 * replaces the adapter's items after a refresh, showUnHandledCollections adds a further page, and
 * showEmpty or showError report failures. While attached it also listens for record events and
 * updates the state of matching items in the adapter.
 */
package com.sybevik.jianshu.ui.messages.submission.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.eventbasket.EventBasket;
import com.sybevik.jianshu.core.http.models.UnHandledCollection;
import com.sybevik.jianshu.ui.messages.submission.adapter.SubmissionDetailAdapter;
import com.sybevik.jianshu.ui.messages.submission.contract.UnHandledCollectionPresenter;
import com.sybevik.jianshu.ui.messages.submission.contract.UnHandledCollectionView;
import com.obrovan.jshulib.rxbus.events.RecordEvent;
import com.obrovan.jshulib.rxbus.events.RecordEventSubscriber;
import com.obrovan.jshulib.search.BaseRecyclerViewFragment;

import java.util.List;

/**
 * 分列后的详情Fragment
 */
public class SubmissionDetailFragment extends BaseRecyclerViewFragment implements UnHandledCollectionView {

    /**
     * Built lazily by getAdapter from activity2, so the adapter receives whatever activity
     * onAttach has stored when it is first requested.
     */
    private SubmissionDetailAdapter adapter;
    private Activity activity2;
    private UnHandledCollectionPresenter presenter;



    public static SubmissionDetailFragment createHistorySpan() {
        return new SubmissionDetailFragment();
    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // The presenter is used without a null check in these callbacks, so setPresenter must have
        // run first; the SubmissionDetailPresenter constructor does this when the pager creates
        // each page.
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int nextPage) {
                presenter.loadPage(nextPage);
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int reloadPage) {
                presenter.loadPage(reloadPage);
            }
        });
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    @Override
    public void appendUnHandledCollections(List<UnHandledCollection> list) {
        // Results that arrive after the fragment is no longer active, and null lists, are dropped
        // so a late response does not touch the view.
        if (!isActive() || list == null) {
            return;
        }
        // An empty refresh result clears the list and shows the empty state. A
        // non-empty result replaces all items.
        if (list.size() == 0) {
            getAdapter().setItems(list);
            // showEmpty displays the retry view only when the adapter holds zero items, which is
            // true right after an empty list is set.
            showEmpty();
        } else {
            getAdapter().setItems(list);
        }

    }

    @Override
    protected void loadData() {
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity2 = (Activity) context;
        // Registered here and removed in onDetach, so record events reach this fragment only while
        // it is attached.
        EventBasket.getInstance().addObserver(eventReceiver);
    }

    @Override
    public void onDetach() {
        EventBasket.getInstance().removeObserver(eventReceiver);
        super.onDetach();
    }

    private RecordEventSubscriber eventReceiver = new RecordEventSubscriber(new RecordEventSubscriber.RecordCallback() {
        @Override
        public void onRecord(RecordEvent.RecordData result) {
            // The event's timestamp is the id looked up in the adapter; a sequence of 1 maps to
            // true and any other value to false.
            getAdapter().updateStateById(result.timestamp, result.sequence == 1);
        }
    });

    @Override
    public void showEmpty() {
        // The list is replaced by the error view, whose click refreshes, only when no items are
        // shown; a failed refresh with items already present leaves them visible.
        if (isActive() && getAdapter().getPureItemCount() == 0) {
            showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.refresh();
                }
            });
        }
    }

    @Override
    public void showError() {
        // A failed page load is reported inside the list by the adapter, and its reload callback
        // above leads back to presenter.loadPage.
        if (isActive()) {
            getAdapter().showLoadingFailed();
        }
    }

    @Override
    public int getCurrentPage() {
        // The presenter sends this page count as the current page with every request.
        return getAdapter().getPageCount();
    }

    @Override
    public void showUnHandledCollections(List<UnHandledCollection> list) {
        if (isActive() && list != null) {
            getAdapter().addItems(list);
        }
    }

    @Override
    public SubmissionDetailAdapter getAdapter() {
        if(adapter == null){
            adapter = new SubmissionDetailAdapter(activity2);
        }
        return adapter;
    }

    @Override
    public void setPresenter(UnHandledCollectionPresenter presenter) {
        this.presenter = presenter;
    }
}
