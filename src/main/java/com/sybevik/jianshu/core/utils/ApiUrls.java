/*
 * Collects the web page addresses the app opens. Almost all are built once at class load by
 * appending a path to ApiHost.webBaseUrl. Templates carry %s placeholders that the helper methods
 * fill with String.format. Upper-case fields are aliases holding the same strings as lower-case
 * ones, and introPage is the one absolute address and the one non-final field.
 */
package com.sybevik.jianshu.core.utils;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;

/**
 * 业务所需的服务器相关的 API 地址
 */

public final class ApiUrls {

    /**
     * Each value is computed once when the class loads, so a base address changed afterwards is
     * not picked up.
     */
    public static final String withdrawals = ApiHost.webBaseUrl + "/mobile/withdrawals/new";
    public static final String moneyTransactions = ApiHost.webBaseUrl + "/mobile/money_transactions";
    public static final String faqs = ApiHost.webBaseUrl+"/mobile/faqs";
    public static final String FAQS = faqs;
    public static final String othersNotifications = ApiHost.webBaseUrl + "/mobile/notifications?type=others";
    public static final String contact = ApiHost.webBaseUrl + "/contact";
    public static final String rewardCode = ApiHost.webBaseUrl + "/mobile/users/%s/reward_code";//传入用户ID
    public static final String walletPromotions = ApiHost.webBaseUrl + "/mobile/wallet/promotions";
    public static final String walletIncome = ApiHost.webBaseUrl + "/mobile/wallet/income";
    public static final String noteSnapshot = ApiHost.webBaseUrl + "/notes/%s/snapshot";//传入文章ID
    public static final String club = ApiHost.webBaseUrl + "/mobile/club";
    /**
     * Same page as club; this and clubFlow differ only in the utm_medium query value.
     */
    public static final String clubSplash = ApiHost.webBaseUrl + "/mobile/club?utm_source=jsad&utm_medium=splash";
    public static final String clubFlow = ApiHost.webBaseUrl + "/mobile/club?utm_source=jsad&utm_medium=flow";

    public static final String missionsShow = ApiHost.webBaseUrl + "/mobile/missions/show";

    public static final String missionsTasks = ApiHost.webBaseUrl + "/mobile/missions/tasks";
    public static final String newbieGift = ApiHost.webBaseUrl + "/mobile/newbie/gift";

    public static final String articlePageOne = ApiHost.webBaseUrl+ "/p/676a7d66dcd7";

    public static final String articlePageTwo = ApiHost.webBaseUrl+ "/p/aabf7ab71851";

    public static final String articlePageThree = ApiHost.webBaseUrl+ "/p/6c7d900af82e";

    public static final String creator = ApiHost.webBaseUrl+ "/mobile/creator";

    public static final String morningDiary = ApiHost.webBaseUrl+ "/mobile/campaign/morning_diary";//晨日记

    public static final String paidNoteSetting = ApiHost.webBaseUrl+ "/mobile/author/paid_notes/notes/%s/paid_setting";

    /**
     * Private, so it is reached only through noteGiftUrl, which fills its two placeholders in
     * order.
     */
    private static final String noteGifts =ApiHost.webBaseUrl+ "/mobile/notes/%s/gifts/%s";

    /**
     * Not built from ApiHost.webBaseUrl and not final, so it keeps its own host whatever the base,
     * and any code may reassign it.
     */
    public static String introPage = "https://www.sample-notes.example/p/72f326961ab3";

    public static final String clubColumns = ApiHost.webBaseUrl + "/mobile/club/columns";

    public static final String fpDetails = ApiHost.webBaseUrl + "/mobile/fp/details";
    public static final String fp = ApiHost.webBaseUrl + "/mobile/fp";
    /** The user's total assets (UserRB.total_assets18) are the fp balance, shown on the fp page. */
    public static final String TOTAL_ASSETS_URL = fp;
    /** 钻：资产明细 */
    public static final String diamond = fpDetails;
    /** the anti-fraud notice that the chat's warning row opens */
    public static final String ANTI_FRAUD_NOTICE_URL = ApiHost.webBaseUrl + "/mobile/anti_fraud_notice";
    /**
     * Unlike most paths here it has no /mobile segment.
     */
    public static final String fpNotice = ApiHost.webBaseUrl + "/fp/notice/now";

    public static final String campaignFeeds = ApiHost.webBaseUrl + "/mobile/campaign/common/feeds";

    public static final String audioFm = ApiHost.webBaseUrl + "/mobile/audio/fm";

    public static final String booksCategory = ApiHost.webBaseUrl + "/mobile/books/category";

    // FP简介
    public static final String fpIntro = ApiHost.webBaseUrl + "/mobile/fp/intro";

    public static final String articlePageFour = ApiHost.webBaseUrl + "/p/6cb82552f6df";

    public static final String articlePageFive = ApiHost.webBaseUrl + "/p/6a0b1f57e84d";

    public static final String lottery = ApiHost.webBaseUrl + "/mobile/lottery";

    public static final String articlePageSix = ApiHost.webBaseUrl + "/p/8453aa356878";

    public static final String articlePageSeven = ApiHost.webBaseUrl + "/p/1dbabe384ae2";

    public static final String articlePageEight = ApiHost.webBaseUrl + "/p/fecee0319c8f";

    public static final String articlePageNine = ApiHost.webBaseUrl + "/p/7371c973112c";

    public static final String articlePageTen = ApiHost.webBaseUrl + "/p/a392fc29e6c4";

    /**
     * Holds the same path as missionsShow, so both fields give equal strings.
     */
    public static final String missionsShowPage = ApiHost.webBaseUrl + "/mobile/missions/show";

    public static final String articlePageEleven = ApiHost.webBaseUrl + "/p/2c2939855887";

    public static final String appealAccount=ApiHost.webBaseUrl+"/mobile/appeal/account";

    public static final String dayByDayJoin = ApiHost.webBaseUrl + "/mobile/campaign/day_by_day/join";

    public static final String articlePageTwelve = ApiHost.webBaseUrl + "/p/a99a2b4f9aa5";

    public static final String authorCertification = ApiHost.webBaseUrl+"/mobile/author/certification?from=setting";// 作者认证

    /**
     * Example: noteSnapshotUrl("abc") gives the base followed by /notes/abc/snapshot; a null ID
     * becomes the text null.
     */
    public static String noteSnapshotUrl(String articleId) {
        return String.format(noteSnapshot, articleId);
    }

    /**
     * The single %s sits in the notes segment, so "7" gives the base followed by
     * /mobile/author/paid_notes/notes/7/paid_setting.
     */
    public static String paidNoteSettingUrl(String noteId) {
        return String.format(paidNoteSetting, noteId);
    }

    public static String rewardCodeUrl(String userId) {
        return String.format(rewardCode, userId);
    }

    /**
     * The first argument fills the notes segment and the second the gifts segment, so ("a", "b")
     * gives the base followed by /mobile/notes/a/gifts/b.
     */
    public static String noteGiftUrl(String userId, String giftId) {
        return String.format(noteGifts, userId,giftId);
    }

    // The same addresses under the names other screens read them by.
    public static final String CLUB = club;
    /**
     * Each alias must stay below the field it copies, since a static initializer cannot read a
     * field declared further down by its simple name.
     */
    public static final String CLUB_URL = club;
    public static final String ARTICLE_PAGE_ONE = articlePageOne;
    public static final String ARTICLE_PAGE_SEVEN = articlePageSeven;
    public static final String CREATOR = creator;
    public static final String DAY_BY_DAY_JOIN = dayByDayJoin;
    /** help page of the home-screen widgets, on the app's web host */
    public static final String WIDGET_HELP = ApiHost.webBaseUrl + "/mobile/widget/help";
    public static final String BOOKS_CATEGORY = booksCategory;
    public static final String MISSIONS_SHOW = missionsShow;
    public static final String AUTHOR_CERTIFICATION = authorCertification;
}
