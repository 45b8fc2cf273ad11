package com.sybevik.jianshu.ui.articleV2.share.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;

/** "Share as picture" on the release screen hands the note to the article module's picture screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleShareHelperTest {

    private final List<Object[]> posts = new ArrayList<>();

    @After
    public void tearDown() {
        BusinessBus.unregister("article");
    }

    @Test
    public void sharePicturePostsTheNoteToTheArticleModule() {
        BusinessBus.register(new BusinessBusObject("article") {
            @Override public Object doBusinessJob(Context context, String action, Object... args) {
                posts.add(new Object[]{action, args[0]});
                return null;
            }
            @Override public void doAsyncBusinessJob(Context c, String a, AsyncCallResultListener l, Object... args) { }
            @Override public Object doURLJob(Context context, String url) { return null; }
            @Override public void doAsyncURLJob(Context c, String url, AsyncCallResultListener l) { }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailModel note = new ArticleDetailModel();

        new ArticleShareHelper(note, activity, "文章").sharePicture();

        assertEquals(1, posts.size());
        assertEquals("article/startAsPicture", posts.get(0)[0]);
        assertSame(note, posts.get(0)[1]);
    }
}
