package com.sybevik.jianshu.common.rxjava.events

import com.sybevik.jianshu.core.http.models.TopicModel

/**
 * 发帖成功，带帖子所在的话题
 */
class PostRefreshEvent(val topic: TopicModel?)
