/*
 * Adapts a RecyclerView and its LinearLayoutManager to ScrollAccessor. Scroll logic such as
 * ScrollDirectionDetector can then read visible positions and child views without knowing the list
 * type.
 */
package com.sybevik.jianshu.common.videolist.visibility.scroll;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScrollAccessor implements ScrollAccessor {

  private LinearLayoutManager layoutManager;
  private RecyclerView recyclerView;

  public RecyclerScrollAccessor(
      LinearLayoutManager layoutManager,
      RecyclerView recyclerView) {
    this.layoutManager = layoutManager;
    this.recyclerView = recyclerView;
  }

  @Override public int findFirstVisiblePosition() {
    return layoutManager.findFirstVisibleItemPosition();
  }

  @Override public int findLastVisiblePosition() {
    return layoutManager.findLastVisibleItemPosition();
  }

  /**
   * i indexes attached child views, not adapter positions, matching getChildCount and
   * indexOfChild.
   */
  @Override public View getChildAt(int i) {
    return layoutManager.getChildAt(i);
  }

  @Override public int getChildCount() {
    return recyclerView.getChildCount();
  }

  @Override public int indexOfChild(View view) {
    return recyclerView.indexOfChild(view);
  }
}
