/*
 * Holds the string ids for page-cache entries, grouped as discovery and tab pages, app and ad
 * configuration, and template download models; being interface fields, each is implicitly public
 * static final.
 */
package com.sybevik.jianshu.core.db.helper;

/**
 * 页面缓存Ids
 */

public interface PageCacheIDs {

    String DISCOVERY_VIP  = "VIP";
    String DISCOVERY_RECOMMEND  = "RECOMMEND";    // 发现 推荐
    String DISCOVERY_SUBJECT  = "SUBJECT";    // 发现 专题
    String TAB_MESSAGE = "TAB_MESSAGE";

    String APP_CONFIG_DATA = "app_config_data";
    String SPLASH_AD_CONFIG_DATA = "splash_ad_config_data";
    String YUXI_AD_CONFIG_DATA = "yuxi_ad_config_data";

    String SHARE_TEMPLATE_DOWNLOAD_MODEL = "share_template_download_model";
    String ARTICLE_TEMPLATE_DOWNLOAD_MODEL = "article_template_download_model";
    String PRIVATE_ARTICLE_PREVIEW_TEMPLATE_DOWNLOAD_MODEL = "private_article_preview_template_download_model";
}
