/*
 * A mutable event: set articleId and both counts before posting it, since the counts default to 0.
 */
package com.sybevik.jianshu.common.rxjava.events

/**
 * 更新信息流中文章的点赞数、评论数
 */
class OnUpdateFlowDataEvent {
    var articleId: String? = null
    var likesCount: Int = 0
    var commentsCount: Int = 0
}
