package com.sybevik.jianshu.common.rxjava.events

import com.sybevik.jianshu.core.http.models.PostDetailResp

/**
 * 帖子内容更新
 */
class PostUpdateEvent(val post: PostDetailResp?)
