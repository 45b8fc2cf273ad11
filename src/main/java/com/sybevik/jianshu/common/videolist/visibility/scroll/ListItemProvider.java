package com.sybevik.jianshu.common.videolist.visibility.scroll;

import com.sybevik.jianshu.common.video.visibility.items.ListItem;

/**
 * Gives access to the list's items by position
 *
 */
public interface ListItemProvider {

  /**
   * This is the number of items getListItem can return.
   */
  int listItemSize();

  ListItem getListItem(int position);
}
