package com.obrovan.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.TopicModel;

import org.junit.Test;

public class ShareTopicAsPicImpTest {

    @Test
    public void contentIsTheNameOrTheIntroCutTo20CharsFollowedByTheTopicUrl() {
        TopicModel topic = new TopicModel();
        topic.setSlug("t1");
        topic.setName("诗歌");
        ShareTopicAsPicImp share = new ShareTopicAsPicImp(topic);
        String url = ApiHost.webBaseUrl + "/gt/t1";
        assertEquals(url, share.getUrl());
        assertEquals("《诗歌》" + url, share.getContent());

        topic.setName(null);
        topic.setIntro("abcdefghijklmnopqrstuvwxyz");
        assertEquals("《abcdefghijklmnopqrst》" + url, share.getContent());
        topic.setIntro(null);
        assertEquals("", share.getContent());
        assertTrue(share.getDesc(), share.getDesc().startsWith("来自") && share.getDesc().endsWith("《话题》"));
    }
}
