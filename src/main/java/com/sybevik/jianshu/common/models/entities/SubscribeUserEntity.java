/*
 * Pairs a user's following and follower counts with one Subscription record.
 */
package com.sybevik.jianshu.common.models.entities;

/**
 * 获取关注作者列表页面信息
 */

public class SubscribeUserEntity {

    public int following_count;
    public int followers_count;

    public Subscription subscription;

}
