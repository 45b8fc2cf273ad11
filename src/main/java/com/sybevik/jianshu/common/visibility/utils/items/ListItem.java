package com.sybevik.jianshu.common.visibility.utils.items;

/**
 * Same as the video list item
 */
public interface ListItem extends com.sybevik.jianshu.common.video.visibility.items.ListItem {
}
