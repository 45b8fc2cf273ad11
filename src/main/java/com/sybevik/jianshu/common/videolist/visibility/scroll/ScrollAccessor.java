package com.sybevik.jianshu.common.videolist.visibility.scroll;

import android.view.View;

/**
 * Interface between a RecyclerView/ListView and a {@link ScrollDirectionDetector}
 *
 */
public interface ScrollAccessor {

  /**
   * These are adapter positions of visible items.
   */
  int findFirstVisiblePosition();

  int findLastVisiblePosition();

  /**
   * i is a child index, with 0 for the first child.
   */
  View getChildAt(int i);

  int getChildCount();

  int indexOfChild(View view);
}
