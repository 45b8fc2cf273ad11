package com.obrovan.wireless.articleV2.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obrovan.article.R;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** A private note's preview, opened through the "article" bus as the note lists post it. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePreviewActivityServerTest {

    private ApiServer server;
    private long noteId;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        Map<String, String> draft = new HashMap<>();
        draft.put("title", "未发布的草稿");
        draft.put("content", "<p>只有作者能看到这段话。</p>");
        HttpClientManager.getApiService().createAuthorNote(draft).blockingFirst();
        noteId = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 10, null).blockingFirst().get(0).id;
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void previewShowsTheDraft() throws Exception {
        ArticlePreviewActivity preview = openPreview();
        String page = shadowOf((WebView) preview.findViewById(R.id.wv_article_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("未发布的草稿"));
        assertTrue(page, page.contains("只有作者能看到这段话。"));
    }

    @Test
    public void publishMakesTheNotePublic() throws Exception {
        ArticlePreviewActivity preview = openPreview();
        assertTrue(PayFixture.touch(preview.findViewById(R.id.tv_action_public)));
        for (int i = 0; i < 300 && !preview.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(preview.isFinishing());
        assertEquals(preview.getString(R.string.send_note_success), ShadowToast.getTextOfLatestToast());
        assertTrue(HttpClientManager.getApiService().getWriteNotes(true, false, 1, 10, null).blockingFirst().get(0).shared);
    }

    @Test
    public void recycleBinPreviewRestoresTheNote() throws Exception {
        HttpClientManager.getApiService().deleteDraftNote(String.valueOf(noteId)).blockingFirst();
        ArticlePreviewActivity preview = openPreview(1002);
        assertTrue(shadowOf((WebView) preview.findViewById(R.id.wv_article_detail)).getLastLoadDataWithBaseURL().data.contains("未发布的草稿"));
        assertTrue(PayFixture.touch(preview.findViewById(R.id.action_save_picture)));
        for (int i = 0; i < 300 && !preview.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(noteId, HttpClientManager.getApiService().getWriteNotes(true, false, 1, 10, null).blockingFirst().get(0).id);
    }

    @Test
    public void paidSettingPublishBeforeThePreviewLoadsKeepsThePageOpen() throws Exception {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BusinessBus.post(host, "article/ArticlePreviewActivity", 987654L, 1003); // a note the server does not hold, so no preview comes
        ArticlePreviewActivity preview = Robolectric.buildActivity(ArticlePreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        PayFixture.idleUntil(() -> !PayFixture.requesting());
        assertTrue(PayFixture.touch(preview.findViewById(R.id.tv_action_public)));
        assertFalse(preview.isFinishing());
    }

    private ArticlePreviewActivity openPreview() throws InterruptedException {
        return openPreview(1001);
    }

    private ArticlePreviewActivity openPreview(int mode) throws InterruptedException {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BusinessBus.post(host, "article/ArticlePreviewActivity", noteId, mode);
        Intent started = shadowOf(host).getNextStartedActivity();
        ArticlePreviewActivity preview = Robolectric.buildActivity(ArticlePreviewActivity.class, started).setup().get();
        WebView web = preview.findViewById(R.id.wv_article_detail);
        for (int i = 0; i < 300 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return preview;
    }
}
