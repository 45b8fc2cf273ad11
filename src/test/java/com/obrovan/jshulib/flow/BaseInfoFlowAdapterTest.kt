package com.obrovan.jshulib.flow

import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowObject
import com.sybevik.jianshu.core.http.models.flow.FlowPostInSquare
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseInfoFlowAdapterTest {

    private fun post(slug: String, likes: Int?) = PostDetailResp(1L, 1L, slug, "t", "c", 0, 0, 0, likes, 0L, null, false,
            0L, false, false, false, false, null, null, null, false, false, true, false, false, false, false, false, null)

    private fun flowOf(data: Any) = Flow().apply { flowObject = FlowObject().apply { setData(data) } }

    @Test
    fun likeEventUpdatesOnlyTheFirstPostWithThatSlug() {
        val bare = post("a", 5)
        val inSquare = post("b", null)
        val twin = post("a", 5)
        val adapter = BaseInfoFlowAdapter()
        adapter.setItems(mutableListOf(flowOf(bare), flowOf(FlowPostInSquare(null, inSquare)), flowOf(twin)))

        adapter.updateLikeStatus(LikeStatusEvent("a", true))
        assertEquals(6, bare.likes_count)
        assertEquals(true, bare.is_liked)
        assertEquals(5, twin.likes_count)

        adapter.updateLikeStatus(LikeStatusEvent("b", false))
        assertEquals(0, inSquare.likes_count)
        assertEquals(false, inSquare.is_liked)

        adapter.updateLikeStatus(LikeStatusEvent("zzz", true))
        assertEquals(6, bare.likes_count)
    }
}
