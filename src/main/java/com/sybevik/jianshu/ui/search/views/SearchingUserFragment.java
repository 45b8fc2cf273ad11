/*
 * Shows user search results as a paged list with no sort option, so every presenter request passes
 * an empty order string. The first batch fills the adapter and later batches are appended. From
 * onAttach until onDestroy it listens for follow-change events and updates the follow flag of the
 * matching loaded user in place.
 */
package com.sybevik.jianshu.ui.search.views;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.listener.OnLoadMoreListener;
import com.sybevik.jianshu.common.base.adapter.listener.OnLoadPageListener;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitleBarProvider;
import com.sybevik.jianshu.core.http.event.FollowChangedEvent;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.search.SearchContract2;
import com.sybevik.jianshu.ui.search.adapter.SearchUserAdapter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.ClickTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusEventCallback;
import jianshu.foundation.bus.EventBus;

public class SearchingUserFragment extends BaseRecyclerViewFragmentTemp implements SearchContract2.SearchView {

    private SearchUserAdapter mAdapter;

    private SearchContract2.SearchPresenter mPresenter;
    /**
     * Handle returned by the subscribe call in onAttach and handed to unsubscribe in onDestroy.
     */
    private io.reactivex.disposables.b mFollowSubscription;

    public SearchingUserFragment() {
    }

    public static SearchingUserFragment newInstance() {
        SearchingUserFragment f = new SearchingUserFragment();
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each event scans the loaded users and compares ids by their string forms, so the two ids
        // need not have the same type.
        mFollowSubscription = EventBus.getInstance().subscribe(FollowChangedEvent.class, new BusEventCallback<FollowChangedEvent>() {
            @Override
            public void onEvent(FollowChangedEvent event) {
                for (int i = 0; i < mAdapter.getDataList().size(); i++) {
                    CommonUser user = (CommonUser) getAdapter().getItem(i);
                    // Only the first matching row is updated and redrawn, then the scan stops.
                    if (String.valueOf(user.id).equals(String.valueOf(event.userId))) {
                        user.is_following_user = event.following;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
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
        provider.setTitle(1, R.string.associated_user);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        // Pull-to-refresh is off; data arrives only through paging and retry.
        getRefreshLayout().setEnabled(false);

        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Opens the user's page, passing the id as a string, and records the click in
                // analytics with a category label.
                CommonUser user = (CommonUser) getAdapter().getItem(position);
                UserCenterActivity.start(getActivity(), String.valueOf(user.id));
                Map<String, String> analysisParam = new HashMap<>();
                analysisParam.put("page_from", String.valueOf(1));
                analysisParam.put("click_from", "用户");
                ClickTracker.trackEvent(getContext(), "search_result", analysisParam);
            }
        });

        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                // The empty string is the order, since this list has no sort.
                mPresenter.loadMore("", getAdapter().getPageIndex(), getAdapter().getPageSize());
            }
        });

        getAdapter().setOnLoadPageListener(new OnLoadPageListener() {
            @Override
            public void onLoadPage(int currPage) {
                mPresenter.loadMore("", getAdapter().getPageIndex(), getAdapter().getPageSize());
            }
        });
    }

    @Override
    public int getPageCount() {
        // Before the adapter exists, 15 is reported as the page size.
        return mAdapter == null? 15 : mAdapter.getPageSize();
    }

    @Override
    protected SearchUserAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SearchUserAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    public void setPresenter(SearchContract2.SearchPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void display(@NonNull List<?> data) {
        if(this.isActive()) {
            showNormalView();

            // The first batch fills an empty adapter and later batches are appended; there is no
            // order flag here to force a replace.
            List<UserRB> dataList = (List<UserRB>) data;
            if (getAdapter().getDataCount() == 0) {
                getAdapter().setData(dataList);
            } else {
                getAdapter().addData(dataList);
            }
        }
    }

    @Override
    public void displayError() {
        if(this.isActive()) {
            // If nothing has loaded, the full failed view appears; otherwise only the load-more
            // footer shows an error.
            if(getAdapter().getDataCount() == 0) {
                showFailedView();
            } else {
                getAdapter().showLoadMoreError();
            }
        }
    }

    @Override
    protected void onRetryClicked() {
        // Retry sends a search for the adapter's current page index and size.
        mPresenter.search("", getAdapter().getPageIndex(), getAdapter().getPageSize());
    }

    @Override
    protected void loadData() {
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the follow-event subscription opened in onAttach.
        EventBus.getInstance().unsubscribe(mFollowSubscription);
    }
}
