/*
 * String key constants for article data. In the shown code, ID is the JSON key that
 * ArticleDetailModel.toArticleDetailModel reads for the article id.
 */
package com.sybevik.jianshu.core.http.models.article;

/**
 * 文章相关常量
 */
public interface ArticleConstant {

    /*文章 id*/
    String ID = "id";
    /*是否关闭加载图片*/
    String DISABLE_LOAD_IMAGES = "disable_load_images";
    /*阅读状态*/
    String STATUS = "status";
    /*阅读位置*/
    String READ_POSITION = "readPosition";
    /**
     * Same spelling as the waitServicePay flag in ArticleDetailModel.
     */
    String WAIT_SERVICE_PAY = "waitServicePay";
    String LAST_COMPILED_AT = "last_compiled_at";
    /*文章所属专题更新时间*/
    String COLLECTIONS_UPDATED_AT = "collections_updated_at";
    //文章所属专题是否有更新
    String IS_COLLECTIONS_UPDATED = "is_collections_updated";
    String IS_REWARD_USERS_UPDATED = "is_reward_users_updated";
    /*文章关联音频*/
    String AUDIO = "audio";
}
