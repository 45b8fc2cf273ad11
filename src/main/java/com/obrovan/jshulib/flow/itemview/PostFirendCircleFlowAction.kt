/*
 * Callbacks a flow item invokes to like a post, given a text view and optional tracking data, or
 * open its comments.
 */
package com.obrovan.jshulib.flow.itemview

import android.widget.TextView
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.TrackingData

interface PostFirendCircleFlowAction {
    fun likePost(tv: TextView, post: PostDetailResp, trackingData: TrackingData?)
    fun toComment(post: PostDetailResp)
}
