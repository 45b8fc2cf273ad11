package com.sybevik.jianshu.common.video.visibility.items;

import android.view.View;

/**
 * A list row whose visibility is tracked while the list scrolls; the most visible one is active
 */
public interface ListItem {

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
