package com.obrovan.jshulib.flow;

import static org.junit.Assert.assertEquals;

import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent;
import com.sybevik.jianshu.core.http.models.PostDetailResp;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.http.models.flow.FlowPostInSquare;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoFlowAdapterTest {

    private static PostDetailResp post(String slug, Integer likes) {
        return new PostDetailResp(1L, 1L, slug, "t", "c", 0, 0, 0, likes, 0L, null, false, 0L, false, false, false,
                false, null, null, null, false, false, true, false, false, false, false, false, null, "其他");
    }

    private static Flow flowOf(Object data) {
        FlowObject object = new FlowObject();
        object.setData(data);
        Flow flow = new Flow();
        flow.setFlowObject(object);
        return flow;
    }

    @Test
    public void likeEventUpdatesOnlyTheFirstPostWithThatSlug() {
        PostDetailResp bare = post("a", 5);
        PostDetailResp inSquare = post("b", null);
        PostDetailResp twin = post("a", 5);
        BaseInfoFlowAdapter adapter = new BaseInfoFlowAdapter();
        adapter.setItems(new ArrayList<>(Arrays.asList(flowOf(bare), flowOf(new FlowPostInSquare(null, inSquare)), flowOf(twin))));

        adapter.updateLikeStatus(new LikeStatusEvent("a", true));
        assertEquals(Integer.valueOf(6), bare.getLikes_count());
        assertEquals(Boolean.TRUE, bare.is_liked());
        assertEquals(Integer.valueOf(5), twin.getLikes_count());

        adapter.updateLikeStatus(new LikeStatusEvent("b", false));
        assertEquals(Integer.valueOf(0), inSquare.getLikes_count());
        assertEquals(Boolean.FALSE, inSquare.is_liked());

        adapter.updateLikeStatus(new LikeStatusEvent("zzz", true));
        assertEquals(Integer.valueOf(6), bare.getLikes_count());
    }
}
