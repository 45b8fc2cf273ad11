/*
 * Callbacks a feed presenter uses to drive its screen: replacing, prepending or appending Flow
 * lists, toggling retry, empty and refreshing states, and starting ad insertion.
 */
package com.sybevik.jianshu.ui.subscribe.view;

import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

public interface FriendCircleFeedView {
    // 显示Feed数据
    void displayFeeds(List<Flow> flowList);
    // 在feed前插入数据
    void addRefreshFeeds(List<Flow> flowList);
    // 在feed最后附加
    void appendFeeds(List<Flow> flowList);
    // 显示加载失败
    void showLoadFailed2();
    void showRetryView();
    void hideRetryView();
    void hideEmptyView();
    // 刷新
    void stopRefreshing();
    void startRefreshing();
    void loadAds();
}
