/*
 * Defines the vertical scrolling, flinging and size queries that DetailScrollView performs on an
 * embedded web content view.
 */
package com.obrovan.wireless.articleV2.view;

import com.obrovan.wireless.articleV2.view.listener.OnShowListener;

public interface WebScrollable {

    void setOnScrollBarShowListener(OnShowListener onShowListener);

    void setScrollView(DetailScrollView scrollView);

    boolean canScrollVertically(int direction);

    void scrollToY(int y);

    int getScrollRange();

    void startFling(int velocity);

    int getScaledContentHeight();

    int getScrollOffset();

    void scrollByOffset(int offset);
}
