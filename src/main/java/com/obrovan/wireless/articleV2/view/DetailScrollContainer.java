/*
 * Defines the vertical scroll operations that a detail page's scroll container exposes to its
 * child views.
 */
package com.obrovan.wireless.articleV2.view;

import com.obrovan.wireless.articleV2.view.listener.OnShowListener;

public interface DetailScrollContainer {
    void setOnScrollBarShowListener(OnShowListener onShowListener);

    void setScrollView(DetailScrollView scrollView);

    void scrollBy(int i);

    void onScrollStop();

    boolean canScrollVertically(int direction);

    boolean consumeFling(int velocityY);
}
