package com.sybevik.jianshu.common.rxjava.events

import com.sybevik.jianshu.core.http.models.PostDetailResp

/**
 * 帖子被删除
 */
class PostDismissEvent(val post: PostDetailResp?)
