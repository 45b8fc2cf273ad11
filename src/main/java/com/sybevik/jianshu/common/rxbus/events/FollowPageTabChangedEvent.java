package com.sybevik.jianshu.common.rxbus.events;

/**
 * 关注页的 tab 排序变化
 */
public class FollowPageTabChangedEvent {
}
