package com.obrovan.wireless.search.searchuser;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.obrovan.search.R;
import com.obrovan.wireless.search.BaseSearchResultFragment;
import com.obrovan.wireless.search.SearchingPresenter;
import com.obrovan.wireless.search.SearchingPresenterImpl;
import com.obrovan.wireless.search.SearchingView;
import com.obrovan.wireless.search.SimpleCommonAdapter;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;

/**
 * 搜索结果：用户列表（用户搜索没有排序）
 */
public class SearchingUserFragment extends BaseSearchResultFragment implements SearchingView {

    private UserAdapter adapter;
    private SearchingPresenter presenter;

    public static SearchingUserFragment newInstance(String keyword) {
        SearchingUserFragment fragment = new SearchingUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchKeyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }

    @Override
    protected void getTitleBar(TitlebarBuilder titlebarBuilder) {
        super.getTitleBar(titlebarBuilder);
        titlebarBuilder.setTextRes(1, R.string.associated_user);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getRefreshLayout().setEnabled(false);
        presenter = new SearchingPresenterImpl(new UserSearchLoader(), this, mSearchKeyword);
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int position) {
                presenter.loadMore("", getAdapter().getNextPage(), getAdapter().getPageCount());
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int position) {
                presenter.loadMore("", getAdapter().getNextPage(), getAdapter().getPageCount());
            }
        });
        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                UserRB user = getAdapter().getItem(position);
                if (getActivity() != null) {
                    BusinessBus.post(getActivity(), "user/UserCenterActivity", String.valueOf(user.id));
                }
                Map<String, String> map = new HashMap<>();
                map.put("page_from", String.valueOf(1));
                map.put("click_from", "用户");
                EventTracker.trackEventMap(getContext(), "search_result", map);
            }
        });
    }

    @Override
    public int getPageSize() {
        return adapter == null ? 15 : getAdapter().getPageCount();
    }

    @Override
    protected void onRetryClicked() {
        presenter.loadMore("", getAdapter().getNextPage(), getAdapter().getPageCount());
    }

    @Override
    protected void onStartLoadData() {
        if (null != presenter) {
            presenter.setKeyword(mSearchKeyword);
        }
    }

    @Override
    public void showResults(@NonNull List<?> lists, boolean first) {
        if (!isActive()) {
            return;
        }
        if (first && lists.isEmpty()) {
            showEmptyView();
            return;
        }
        showNormalView();
        if (getAdapter().getPureItemCount() == 0 || first) {
            getAdapter().setItems((List<UserRB>) lists);
        } else {
            getAdapter().addItems((List<UserRB>) lists);
        }
    }

    @Override
    public void displayError() {
        if (!isActive()) {
            return;
        }
        if (getAdapter().getPureItemCount() == 0) {
            showFailedView();
        } else {
            getAdapter().showLoadingFailed();
        }
    }

    @Override
    protected UserAdapter getAdapter() {
        if (adapter == null) {
            adapter = new UserAdapter(getContext());
        }
        return adapter;
    }

    @Override
    public void setPresenter(SearchingPresenter presenter) {
        this.presenter = presenter;
    }

    static class UserAdapter extends SimpleCommonAdapter<UserRB> {
        UserAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindAvatar(RoundedImageView avatar, int position) {
            avatar.setOval(true);
            ImageLoader.loadRoundedImage(context, avatar, getItem(position).getAvatar());
        }

        @Override
        protected void bindName(TextView textView, int position) {
            textView.setText(getItem(position).nickname);
        }

        @Override
        protected void bindDescription(TextView description, int position) {
            description.setText(context.getString(R.string.follower_count_f, getItem(position).followers_count));
        }
    }
}
