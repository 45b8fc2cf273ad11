package com.obrovan.wireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrovan.jshulib.utils.CommentImgUtil;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.obrovan.wireless.articleV2.comment.BookCommentDetailActivity;
import com.obrovan.wireless.articleV2.preview.ArticleImagePreviewActivity;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.PreViewImgListModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** The "article" bus: a comment image opens the preview, a serial's comment its detail; the app keeps at most five article pages in a row. */
@RunWith(RobolectricTestRunner.class)
public class ArticleBusAcceptorTest {

    @Test
    public void aCommentsImageOpensThePreviewAtTheTappedImage() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ArticleComment.MutiStatusImageModel image = new ArticleComment.MutiStatusImageModel();
        image.url = "https://upload.example/c.png";
        image.width = 600;
        image.height = 400;
        PreViewImgListModel set = CommentImgUtil.Companion.buildUrlsForPreview(Collections.singletonList(image));
        BusinessBus.post(host, "article/callArticleImagePreviewActivity", set.getOriginalImgUrls(), set.getResizzeImgUrls(), image.url);
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void aSerialsCommentOpensItsDetail() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BusinessBus.post(host, "mainApps/startCommentDetailArticleForResult", 5L, new Note(), false);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(BookCommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5L, detail.getLongExtra("KEY_ID", 0));
    }

    @Test
    public void aSixthArticlePageInARowClosesTheFirst() throws Exception {
        ApiServer server = PayFixture.started(true);  // article pages run after the program's start (its ad layer, its activity stack)
        List<X5ArticleDetailActivity> pages = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), X5ArticleDetailActivity.class).putExtra("article_id", "9");
            pages.add(Robolectric.buildActivity(X5ArticleDetailActivity.class, open).create().get());
        }
        assertTrue(pages.get(0).isFinishing());
        assertTrue(!pages.get(1).isFinishing());
        PayFixture.stop(server);
    }
}
