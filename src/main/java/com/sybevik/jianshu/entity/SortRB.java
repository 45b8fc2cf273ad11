/*
 * Article list category that maps its id to list URLs. The start URL adds page 1 only for the
 * three trending ids; follow-up URLs go either by page number (getHotArticleListFollowPageUrl) or
 * by a max_recommended_at time (getCommArticleListFollowPageUrl). All three builders share the
 * lazily cached base URL and pass their result through ApiUrls.normalize.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.LogUtil;

/**
 *  id: 1,
    name: "最新连载",
    seq: 1,
    slug: "lianzai",
    unread_count: 0,
    updated_at: 1423275587,
    description: ""
 *
 */
public class SortRB extends BaseResponData {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed category ids compared against id by the is checks below.
	 */
	public static final int DAILY_HOT_ID = 53;
	public static final int WEEKLY_HOT_ID = 54;
	public static final int MONTHLY_HOT_ID = 55;
	public static final int NEW_POST_ID = 56;
	public static final int JIANSHU_MARKET = 51;
	public static final int JIANSHU_DAILY = 60;
	public static final int AWARD_EVENETS = 61;
	public static final int JIANSHU_PUBLISH = 62;
	
	public String app_image_url;
	
	public int seq;
	
	public String name;
	
	private String mArticleListBaseUrl;
	
	@Override
	public String toString() {
		return name + ":" + id;
	}

	public boolean isDailyHot() {
		return id == DAILY_HOT_ID;
	}
	
	public boolean isWeeklyHot() {
		return id == WEEKLY_HOT_ID;
	}
	
	public boolean isMonthlyHot() {
		return id == MONTHLY_HOT_ID;
	}
	
	public boolean isNewPost() {
		return id == NEW_POST_ID;
	}
	
	public boolean isHot() {
		return isDailyHot() || isWeeklyHot() || isMonthlyHot();
	}
	
	public boolean isMarket() {
		return id == JIANSHU_MARKET;
	}
	
	public boolean isJianshuDaily() {
		return id == JIANSHU_DAILY;
	}
	
	public boolean isAwardEvents() {
		return id == AWARD_EVENETS;
	}
	
	
	public boolean isJianshuPublish() {
		return id == JIANSHU_PUBLISH;
	}

	
	/**
	 * For the first page, trending ids get both count and page 1, while every other id gets count
	 * alone.
	 */
	public String getArticleListStartPageUrl(int count) {
		String baseUrl = getArticleListBaseUrl();
		String result = null;
		if (isDailyHot() || isWeeklyHot() || isMonthlyHot()) {
			baseUrl = ApiUrls.withCountAndPage(baseUrl, count, 1);
			result = ApiUrls.normalize(baseUrl);
		} else {
			baseUrl = ApiUrls.withCount(baseUrl, count);
			result = ApiUrls.normalize(baseUrl);
		}
		
		
		if (LogUtil.isDebug()) {
			LogUtil.debug("SortRB", "loadUrl " + result);
		}
		return result;
	}

	

	public String getHotArticleListFollowPageUrl(int page, int count) {
		String baseUrl = getArticleListBaseUrl();
		
		String url = ApiUrls.withCountAndPage(baseUrl, count, page);
		url = ApiUrls.normalize(url);
		if (LogUtil.isDebug()) {
			LogUtil.debug("sortRB", "sortRB " + id + ", " + name + " getHotArticleFollowPageUrl " + url);
		}
		return url;
	}


	

	/**
	 * Example: id 12, maxRecommendedAt 1423275587 and count 20 give
	 * .../recommendations/notes?collection_category_id=12&max_recommended_at=1423275587&count=20
	 * before normalizing; the parameters are joined with & after the query in the base URL.
	 */
	public String getCommArticleListFollowPageUrl(long maxRecommendedAt, int count) { 
		String baseUrl = getArticleListBaseUrl();
		String url = baseUrl + "&max_recommended_at=" + maxRecommendedAt +
				"&count=" + count;
		url = ApiUrls.normalize(url);
		if (LogUtil.isDebug()) {
			LogUtil.debug("sortRB", "sortRB " + id + ", " + name + " getHotArticleFollowPageUrl " + url);
		}
		return url;
	}
	
	/**
	 * Built from id on the first call and cached. Trending ids map to /trending/daily, weekly or
	 * monthly with an open ?, and other ids map to the recommendations query for this category id.
	 * A later change of id does not reset the cache.
	 */
	private String getArticleListBaseUrl() {
		if (mArticleListBaseUrl == null) {
			if (isDailyHot()) {
				mArticleListBaseUrl = ApiUrls.BASE_URL + "/trending/daily?";
			} else if (isWeeklyHot()) {
				mArticleListBaseUrl = ApiUrls.BASE_URL + "/trending/weekly?";
			} else if (isMonthlyHot()) {
				mArticleListBaseUrl = ApiUrls.BASE_URL + "/trending/monthly?";
			} else {
				mArticleListBaseUrl = ApiUrls.BASE_URL + "/recommendations/notes?collection_category_id=" + id;
			}
		}
		return mArticleListBaseUrl;
	}

}
