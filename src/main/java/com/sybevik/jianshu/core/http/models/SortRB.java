/*
 * Response bean for an article list category whose inherited id selects both its kind and the
 * endpoint its articles load from. The is* checks compare that id with the constants below.
 * getArticleListBaseUrl turns the id into a base URL once and caches it, and the page URL methods
 * append paging parameters to that base. Trending categories page by page number, while other
 * categories page by the max_recommended_at value passed in.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.endpoint.UrlBuilder;

public class SortRB extends ResponseBean {
    public final static int DAILY_HOT_ID = 53;//热门
    public final static int WEEKLY_HOT_ID = 54;
    public final static int MONTHLY_HOT_ID = 55;
    public final static int NEW_POST_ID = 56;//最新发布
    public final static int JIANSHU_MARKET = 51;//简友广场
    public final static int JIANSHU_DAILY = 60;//简书日报
    public final static int AWARD_EVENETS = 61;//打赏活动
    public final static int JIANSHU_PUBLISH = 62;//简书出版社

    private static final long serialVersionUID = 1L;

    public String name;

    private String mArticleListBaseUrl;

    public boolean isDailyHot() {
        return this.id == DAILY_HOT_ID;
    }

    public boolean isWeeklyHot() {
        return this.id == WEEKLY_HOT_ID;
    }

    public boolean isMonthlyHot() {
        return this.id == MONTHLY_HOT_ID;
    }

    public boolean isHot() {
        return isDailyHot() || isWeeklyHot() || isMonthlyHot();
    }

    public boolean isNewPost() {
        return this.id == NEW_POST_ID;
    }

    public boolean isAwardEvents() {
        return this.id == AWARD_EVENETS;
    }

    public boolean isMarket() {
        return this.id == JIANSHU_MARKET;
    }

    public boolean isJianshuDaily() {
        return this.id == JIANSHU_DAILY;
    }

    public boolean isJianshuPublish() {
        return this.id == JIANSHU_PUBLISH;
    }

    /**
     * Built lazily and cached, so the URL reflects the id at the first call; changing id later
     * does not change it. Example: id 56 is not a hot id, so the result is apiBaseUrl +
     * "/v2/recommendations/notes?collection_category_id=56".
     */
    private String getArticleListBaseUrl() {
        if (mArticleListBaseUrl == null) {
            if (isDailyHot()) {
                mArticleListBaseUrl = ApiHost.apiBaseUrl + "/v3/trending/daily2?";
            } else if (isWeeklyHot()) {
                mArticleListBaseUrl = ApiHost.apiBaseUrl + "/v3/trending/weekly?";
            } else if (isMonthlyHot()) {
                mArticleListBaseUrl = ApiHost.apiBaseUrl + "/v3/trending/monthly?";
            } else {
                mArticleListBaseUrl = ApiHost.apiBaseUrl + "/v2/recommendations/notes?collection_category_id=" + this.id;
            }
        }
        return mArticleListBaseUrl;
    }

    public String getArticleListStartPageUrl(int articleCount) {
        String baseUrl = getArticleListBaseUrl();
        // Hot lists start at page 1; the recommendation list has no page number, only a count.
        if (isDailyHot() || isWeeklyHot() || isMonthlyHot()) {
            return UrlBuilder.appendCountAndPage(baseUrl, articleCount, 1);
        }
        return UrlBuilder.appendCount(baseUrl, articleCount);
    }

    public String getCommArticleListFollowPageUrl(long articleId, int articleCount) {
        String baseUrl = getArticleListBaseUrl();
        // Appends raw query parts after the base, which for non-hot ids already holds a parameter.
        // For example, articleId 123 and count 15 add "&max_recommended_at=123&count=15".
        return baseUrl + "&max_recommended_at=" + articleId + "&count=" + articleCount;
    }

    public String getHotArticleListFollowPageUrl(int pageNum, int articleCount) {
        String baseUrl = getArticleListBaseUrl();
        return UrlBuilder.appendCountAndPage(baseUrl, articleCount, pageNum);
    }

    @Override
    public String toString() {
        return this.name + ":" + this.id;
    }
}
