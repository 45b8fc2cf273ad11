package com.sybevik.jianshu.common.visibility.utils.calculator;

import android.graphics.Rect;
import android.view.View;

import com.sybevik.jianshu.common.video.visibility.items.ListItem;
import com.sybevik.jianshu.common.videolist.visibility.scroll.ListItemProvider;
import com.sybevik.jianshu.common.videolist.visibility.scroll.ScrollAccessor;

/**
 * Keeps one row of the list active: the visible row that shows the largest share of its
 * height. When another row takes that place, the old one is deactivated and the new one
 * activated. Rows the provider gives no item for are never active.
 */
public class ItemsVisibilityCalculator {

    private static final int SCROLL_STATE_IDLE = 0;

    private final ListItemProvider itemProvider;
    private final ScrollAccessor scrollAccessor;
    private ListItem activeItem;
    private View activeView;
    private int activePosition = -1;

    public ItemsVisibilityCalculator(ListItemProvider itemProvider, ScrollAccessor scrollAccessor) {
        this.itemProvider = itemProvider;
        this.scrollAccessor = scrollAccessor;
    }

    public void onScrollStateChanged() {
        calculateActiveItem();
    }

    public void onScroll(int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            calculateActiveItem();
        }
    }

    private void calculateActiveItem() {
        int first = scrollAccessor.findFirstVisiblePosition();
        int last = scrollAccessor.findLastVisiblePosition();
        int bestPercents = 0;
        int bestPosition = -1;
        View bestView = null;
        ListItem bestItem = null;
        for (int position = first; position <= last && position >= 0; position++) {
            if (position >= itemProvider.listItemSize()) {
                break;
            }
            ListItem item = itemProvider.getListItem(position);
            View view = scrollAccessor.getChildAt(position - first);
            if (item == null || view == null) {
                continue;
            }
            int percents = visibilityPercents(view);
            if (percents > bestPercents) {
                bestPercents = percents;
                bestPosition = position;
                bestView = view;
                bestItem = item;
            }
        }
        if (bestItem == activeItem && bestPosition == activePosition) {
            return;
        }
        if (activeItem != null) {
            activeItem.deactivate(activeView, activePosition);
        }
        activeItem = bestItem;
        activeView = bestView;
        activePosition = bestPosition;
        if (bestItem != null) {
            bestItem.setActive(bestView, bestPosition);
        }
    }

    static int visibilityPercents(View view) {
        Rect rect = new Rect();
        if (view.getHeight() <= 0 || !view.getLocalVisibleRect(rect)) {
            return 0;
        }
        return rect.height() * 100 / view.getHeight();
    }
}
