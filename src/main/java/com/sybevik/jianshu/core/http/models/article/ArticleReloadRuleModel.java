/*
 * Serializable record of an article id held as a String, a long time, and whether the article
 * detail activity was in the background. The constructor sets all three, and each has its own
 * setter.
 */
package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

public class ArticleReloadRuleModel implements Serializable {
    private String articleId;
    private long time;
    private boolean isArticleDetailActivityInBackground;

    /**
     * Parameters come in the order id, background flag, time, which differs from the field order.
     */
    public ArticleReloadRuleModel(String articleId, boolean isArticleDetailActivityInBackground, long time) {
        this.time = time;
        this.articleId = articleId;
        this.isArticleDetailActivityInBackground = isArticleDetailActivityInBackground;
    }

    public String getArticleId() {
        return articleId;
    }

    public long getTime() {
        return time;
    }

    public boolean isArticleDetailActivityInBackground() {
        return isArticleDetailActivityInBackground;
    }

    public void setArticleDetailActivityInBackground(boolean articleDetailActivityInBackground) {
        isArticleDetailActivityInBackground = articleDetailActivityInBackground;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
