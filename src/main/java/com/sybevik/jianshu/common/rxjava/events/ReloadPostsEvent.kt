package com.sybevik.jianshu.common.rxjava.events

/**
 * 重新加载帖子列表
 */
class ReloadPostsEvent
