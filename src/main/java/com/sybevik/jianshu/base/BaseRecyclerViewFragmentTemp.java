/*
 * List fragment built on LazyLoadFragment. It provides the recycler layout and the id of the view
 * that LazyLoadFragment may replace, sets up a vertical RecyclerView with the subclass's adapter
 * after the parent's initView, and passes theme switches on to the adapter.
 */
package com.sybevik.jianshu.base;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.base.theme.ThemeableAdapter;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.obrovan.haruki.R;

public abstract class BaseRecyclerViewFragmentTemp extends LazyLoadFragment {
	protected RecyclerView mRecyclerView;
	private JSSwipeRefreshLayout mRefreshView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_article_recycler;
	}

	@Override
	protected int getReplaceableViewId() {
		return R.id.article_recycler;
	}

	@Override
    protected void initView(View rootView) {
	    // The parent's initView runs first, before the list is looked up and configured.
	    super.initView(rootView);

        mRefreshView = getViewById(com.sybevik.jianshu.R.id.refresh_view);
        mRecyclerView = getViewById(R.id.article_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAdapter());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The refresh layout is handed over only after the list is configured.
        setRefreshLayout(mRefreshView);
    }

	protected abstract RecyclerView.Adapter getAdapter();

	/**
	 * 返回顶部
	 */
	public void scrollToTop() {
		if (mRecyclerView != null) {
			mRecyclerView.scrollToPosition(0);
		}
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	@Override
	public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        ((ThemeableAdapter) getAdapter()).onSwitchTheme(themeEnum);
	}
}
