package com.sybevik.jianshu.common.rxbus.events;

/**
 * 关注页的显示方式变化
 */
public class FollowModeEvent {
}
