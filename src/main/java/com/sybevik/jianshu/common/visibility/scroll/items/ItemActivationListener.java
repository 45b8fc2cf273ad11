package com.sybevik.jianshu.common.visibility.scroll.items;

import com.sybevik.jianshu.common.visibility.utils.items.ListItem;

/**
 * A row told when it becomes the active (most visible) one and when it stops being it
 */
public interface ItemActivationListener extends ListItem {
}
