package com.obrovan.wireless.search.searchcollection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.Collection;
import com.obrovan.search.R;
import com.obrovan.wireless.search.BaseSearchResultFragment;
import com.obrovan.wireless.search.SearchingPresenter;
import com.obrovan.wireless.search.SearchingPresenterImpl;
import com.obrovan.wireless.search.SearchingView;
import com.obrovan.wireless.search.SimpleCommonAdapter;
import com.obrovan.wireless.search.popup.SortPopWindow;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;

/**
 * 搜索结果：专题列表
 */
public class SearchingCollectionFragment extends BaseSearchResultFragment implements SearchingView {

    private CollectionAdapter adapter;
    private SearchingPresenter presenter;
    private String orderBy = "";
    private boolean needReset = false;
    private SortPopWindow sortDialog;

    public static SearchingCollectionFragment newInstance(String keyword) {
        SearchingCollectionFragment fragment = new SearchingCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchKeyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showSortPopup() {
        if (sortDialog == null) {
            sortDialog = new SortPopWindow(getActivity());
            sortDialog.setOnSortSelectListener(new SortPopWindow.OnSortSelectListener() {
                @Override
                public void onSelectSort(String sortRule) {
                    if (!sortRule.equals(orderBy)) {
                        orderBy = sortRule;
                        needReset = true;
                        scrollToTop();
                        presenter.search(orderBy, 1, getAdapter().getPageCount());
                    }
                }
            });
        }
        if (!sortDialog.isShowing()) {
            sortDialog.show(getRecyclerView());
        }
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }

    @Override
    protected void getTitleBar(TitlebarBuilder titlebarBuilder) {
        super.getTitleBar(titlebarBuilder);
        titlebarBuilder.setTextRes(1, R.string.associated_collection);
        titlebarBuilder.setDrawableRes(2, R.drawable.icon_sort);
        titlebarBuilder.setClickListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortPopup();
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getRefreshLayout().setEnabled(false);
        presenter = new SearchingPresenterImpl(new SearchCollectionLoader(), this, mSearchKeyword);
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int position) {
                presenter.loadMore(orderBy, getAdapter().getNextPage(), getAdapter().getPageCount());
            }
        });
        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int position) {
                presenter.loadMore(orderBy, getAdapter().getNextPage(), getAdapter().getPageCount());
            }
        });
        getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                Collection collection = getAdapter().getItem(position);
                if (getActivity() != null) {
                    BusinessBus.post(getActivity(), "mainApps/callCollectionActivity", String.valueOf(collection.id), "");
                }
                Map<String, String> map = new HashMap<>();
                map.put("page_from", String.valueOf(1));
                map.put("click_from", "专题");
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
        presenter.loadMore(orderBy, getAdapter().getNextPage(), getAdapter().getPageCount());
    }

    @Override
    protected void onStartLoadData() {
        if (null != presenter) {
            presenter.setKeyword(mSearchKeyword);
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        sortDialog = null;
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
        if (getAdapter().getPureItemCount() == 0 || needReset || first) {
            needReset = false;
            getAdapter().setItems((List<Collection>) lists);
        } else {
            getAdapter().addItems((List<Collection>) lists);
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
    protected CollectionAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CollectionAdapter(getContext());
        }
        return adapter;
    }

    @Override
    public void setPresenter(SearchingPresenter presenter) {
        this.presenter = presenter;
    }

    static class CollectionAdapter extends SimpleCommonAdapter<Collection> {
        CollectionAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindAvatar(RoundedImageView avatar, int position) {
            avatar.setOval(false);
            avatar.setCornerRadius(R.dimen.dp_4);
            ImageLoader.loadRoundedImage(context, avatar, getItem(position).getImageThumb(avatarSize));
        }

        @Override
        protected void bindName(TextView textView, int position) {
            textView.setText(getItem(position).title);
        }

        @Override
        protected void bindDescription(TextView description, int position) {
            Collection collection = getItem(position);
            description.setText(context.getString(R.string.info_collection, collection.notes_count, String.valueOf(collection.subscribers_count)));
        }
    }
}
