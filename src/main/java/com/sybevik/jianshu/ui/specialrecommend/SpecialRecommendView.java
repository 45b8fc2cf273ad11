package com.sybevik.jianshu.ui.specialrecommend;

import com.sybevik.jianshu.core.http.models.SpecialTopic;

import java.util.List;

/**
 * The topic picker as its loader sees it.
 */
public interface SpecialRecommendView {

    void showLoading();

    void hideLoading();

    void showTopics(List<SpecialTopic> topics);

    void showLoadError(int code, String msg);

    /**
     * The chosen topics were subscribed; their ids go on to the recommended users.
     */
    void onUsersFollowed(List<String> recommendCollectionIds);
}
