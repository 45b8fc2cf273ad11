package com.obrovan.wireless;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrovan.wireless.articleV2.EmptyActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jianshu.foundation.bus.BusinessBus;

/** The "go" bus, as a comment's note tag posts it: go/article opens that note's page. */
@RunWith(RobolectricTestRunner.class)
public class GoBusTest {

    @After
    public void tearDown() throws Exception {
        PayFixture.resetClickFilters();
    }

    @Test
    public void goArticleOpensTheNote() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BusinessBus.post(host, "go/article", "11");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(X5ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("11", started.getStringExtra("article_id"));
    }
}
