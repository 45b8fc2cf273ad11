/*
 * A category whose inherited numeric id decides its behavior and its article-list endpoint. The
 * is* predicates compare id with fixed constants. getArticleListBaseUrl picks a trending path for
 * the daily, weekly and monthly ids and a recommendations path for every other id, and caches it.
 * The three public URL builders add paging parameters to that base through PushAliasHelper and
 * sign the result.
 */
package com.sybevik.jianshu.api.entity;

import com.sybevik.jianshu.util.Logger;
import com.sybevik.jianshu.util.PushAliasHelper;

public class SortRB extends BaseResponData {
	private static final long serialVersionUID = 1L;

	public static final int WEEKLY_HOT_ID = 54;
	public static final int DAILY_HOT_ID = 53;
	public static final int MONTHLY_HOT_ID = 55;
	public static final int JIANSHU_MARKET = 51;
	public static final int JIANSHU_PUBLISH = 62;
	public static final int NEW_POST_ID = 56;
	//日报
	public static final int JIANSHU_DAILY = 60;
	public static final int AWARD_EVENETS = 61;

	public String app_image_url; // 分类首页顶部的导航图标url
	public String name; // 目录名称
	
	public int seq;// 排列序号

	/**
	 * Joins name and id with a colon; a category named Daily with id 53 gives "Daily:53".
	 */
	public String toString() {
		return name + ":" + id;
	}
	
	public boolean isDailyHot(){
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

	/**
	 * True only for ids 53, 54 and 55.
	 */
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
	
	private String mArticleListBaseUrl;

	/**
	 * Hot categories pass page 1 to the three-argument buildUrl, and all others use the
	 * two-argument form; in both cases the URL is signed before it is returned.
	 */
	public String getArticleListStartPageUrl(int count) {
		String baseUrl = getArticleListBaseUrl();
		String result = "";
		if(isDailyHot() || isWeeklyHot() || isMonthlyHot()){
			String url = PushAliasHelper.buildUrl(baseUrl, count, 1);
			result = PushAliasHelper.signUrl(url);
		}else{
			String url = PushAliasHelper.buildUrl(baseUrl, count);
			result = PushAliasHelper.signUrl(url);
		}
		
		if(Logger.isEnabled()){
			Logger.print("SortRB", "loadUrl "+result);
		}
		return result;
	}

	public String getHotArticleListFollowPageUrl(int page, int count) {
		String baseUrl = getArticleListBaseUrl();
		String url = PushAliasHelper.buildUrl(baseUrl, count, page);
		url = PushAliasHelper.signUrl(url);
		if(Logger.isEnabled()){
			Logger.print("sortRB", "sortRB "+id+", "+name +" getHotArticleFollowPageUrl "+url);
		}
		return url;
	}

	/**
	 * Pages by the recommended_at of the last loaded item instead of a page number. For id 51,
	 * recommended_at 1000 and count 15, the unsigned URL is HOST +
	 * "/recommendations/notes?collection_category_id=51&max_recommended_at=1000&count=15".
	 */
	public String getCommArticleListFollowPageUrl(long recommended_at, int count) {
		String baseUrl = getArticleListBaseUrl();
		String url = baseUrl + "&max_recommended_at=" + recommended_at + "&count=" + count;
		url = PushAliasHelper.signUrl(url);
		if(Logger.isEnabled()){
			Logger.print("sortRB", "sortRB "+id+", "+name +" getHotArticleFollowPageUrl "+url);
		}
		return url;
	}
	
	/**
	 * Computed once and cached, so changing id after the first call does not change the returned
	 * URL.
	 */
	private String getArticleListBaseUrl() {
		if(mArticleListBaseUrl == null){
			if (isDailyHot()) {
				mArticleListBaseUrl = PushAliasHelper.HOST + "/trending/daily?";
			} else if (isWeeklyHot()) {
				mArticleListBaseUrl = PushAliasHelper.HOST + "/trending/weekly?";
			} else if (isMonthlyHot()) {
				mArticleListBaseUrl = PushAliasHelper.HOST + "/trending/monthly?";
			} else {
				mArticleListBaseUrl = PushAliasHelper.HOST + "/recommendations/notes?collection_category_id=" + id;
			} 
		}
		return mArticleListBaseUrl;
	}
}
