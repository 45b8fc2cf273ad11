/*
 * Contract for a screen with subscription. It receives loaded HTML with its article model,
 * subscribe and unsubscribe results or failures with a source tag, subscription state, free and
 * paid article counts, and share requests by channel.
 */
package com.obrovan.wireless.articleV2.detail;

import com.sybevik.jianshu.core.http.models.NovelOrNoteBookSubscribeRB;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

public interface NovelSubscribeView {
    void loadDataSuccess(String html, ArticleDetailModel article);

    void onSubscribeResult(NovelOrNoteBookSubscribeRB rb, String from);

    void onSubScribeFailed();

    void updateSubscribeState(boolean isFollowing, boolean actionSuccess, String from);

    void showUnSubscribeCount(int totalFreeArticlesCount);

    void showSubscribeCount(int totalPaidArticlesCount);

    void onUnSubScribeSuccessed(NovelOrNoteBookSubscribeRB novelOrNodeSubscribeRB);

    void onUnSubScribeFailed();

    void shareTo(int channel);

}
