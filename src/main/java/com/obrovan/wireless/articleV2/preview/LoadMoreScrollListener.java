/*
 * Scroll listener that calls onLoadMore whenever a scroll leaves the last adapter item fully
 * visible.
 */
package com.obrovan.wireless.articleV2.preview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jianshu.foundation.debug.BuildTypeChecker;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
	private LinearLayoutManager layoutManager;

	protected abstract void onLoadMore();

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// The layout manager is looked up once and cached. A manager that is not linear throws in
		// debug builds, and in other builds every scroll returns early.
		if (layoutManager == null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (!(layoutManager instanceof LinearLayoutManager)) {
				if (BuildTypeChecker.isDebug()) {
					throw new RuntimeException("只支持LinearLayoutManger，LayoutManager = " + recyclerView.getLayoutManager().getClass().toString());
				} else {
					return;
				}
			} else {
				this.layoutManager = (LinearLayoutManager) layoutManager;
			}
		}

		int total = layoutManager.findLastCompletelyVisibleItemPosition();
		// The last fully visible position is -1 when no item is fully shown, so an empty adapter
		// (count - 1 = -1) also triggers loading. Each scroll event at the end fires onLoadMore
		// again.
		if (total == recyclerView.getAdapter().getItemCount() - 1) {
			onLoadMore();
		}
	}
}
