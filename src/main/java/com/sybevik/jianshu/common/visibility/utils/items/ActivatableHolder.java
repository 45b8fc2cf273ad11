package com.sybevik.jianshu.common.visibility.utils.items;

/**
 * A view holder that is activated when it becomes the most visible row
 */
public interface ActivatableHolder extends ListItem {
}
