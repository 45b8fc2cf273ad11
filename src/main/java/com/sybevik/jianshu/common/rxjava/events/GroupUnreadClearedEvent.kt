package com.sybevik.jianshu.common.rxjava.events

/**
 * 圈子未读数已清零
 */
class GroupUnreadClearedEvent(val slug: String?)
