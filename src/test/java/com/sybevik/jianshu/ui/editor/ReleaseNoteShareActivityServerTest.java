package com.sybevik.jianshu.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusObject;

/** The release page loads the published note from the server; "share as picture" hands that note on; 投稿到首页 submits it to the home page's collection. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseNoteShareActivityServerTest {

    private ApiServer server;
    private ArticleDetailModel shared;

    @After
    public void tearDown() {
        BusinessBus.unregister("article");
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void sharePictureHandsOnThePublishedNote() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);
        BusinessBus.register(new BusinessBusObject("article") {
            @Override public Object doBusinessJob(Context context, String action, Object... args) {
                if ("article/startAsPicture".equals(action)) shared = (ArticleDetailModel) args[0];
                return null;
            }
            @Override public void doAsyncBusinessJob(Context c, String a, AsyncCallResultListener l, Object... args) { }
            @Override public Object doURLJob(Context context, String url) { return null; }
            @Override public void doAsyncURLJob(Context c, String url, AsyncCallResultListener l) { }
        });

        Activity page = Robolectric.buildActivity(ReleaseNoteShareActivity.class, new Intent().putExtra("note_id", note.id)).setup().get();
        for (int i = 0; i < 500 && shared == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            PayFixture.touch(page.findViewById(R.id.text_share_picture));  // a tap before the note is in does nothing
        }
        assertEquals(note.title, shared.getTitle());
    }

    @Test
    public void submittingToTheHomePageWaitsForItsEditors() throws Exception {
        server = PayFixture.signedIn(); // 林一 publishes a note, and its release page opens
        Map<String, String> draft = new HashMap<>();
        draft.put("title", "晨读");
        draft.put("content", "<p>早起读书</p>");
        draft.put("publicize", "true");
        long note = HttpClientManager.getApiService().createAuthorNote(draft).blockingFirst().getNoteId();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReleaseNoteShareActivity.start(host, note);
        Activity page = Robolectric.buildActivity(ReleaseNoteShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ArrayList<View> submit = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(submit, "投稿到首页", View.FIND_VIEWS_WITH_TEXT);
        // The note's load ends first: its end turns pull-to-refresh off, and disabling the layout cancels a click still pending in it.
        PayFixture.idleUntil(() -> submit.get(0).isShown() && !page.findViewById(R.id.refresh_release_share).isEnabled());
        assertTrue(PayFixture.touch(submit.get(0)));
        PayFixture.settle(); // the submission's request ends, however slow the machine
        PayFixture.idleUntil(() -> ShadowToast.showedToast("投稿成功，今天已投稿1篇，还可以投稿9篇"));

        assertTrue(ShadowToast.showedToast("投稿成功，今天已投稿1篇，还可以投稿9篇"));
        assertEquals("待审核", ((TextView) submit.get(0)).getText().toString());
    }
}
