package com.obrovan.wireless.editor.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovan.wireless.articleV2.share.activity.ShareArticleOrParagraphActivityNew;
import com.obrovan.wireless.editor.flowcover.FlowCoverActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.submission.SubmissionManageActivity;
import com.sybevik.jianshu.ui.submission.SubmissionRecommendActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import java.util.HashMap;
import java.util.Map;

/** The page after a first publish loads the note from the server and opens its cover setting and its picture share (生成图片) with it. */
@RunWith(RobolectricTestRunner.class)
public class PublishSuccessActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void signIn(String phone, String password) throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn(phone, password);
    }

    @Test
    public void publishedNoteOpensItsCoverSetting() throws Exception {
        signIn("13800000002", "password2");
        CommonNote note = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);

        Activity page = Robolectric.buildActivity(PublishSuccessActivity.class, new Intent().putExtra("note_id", note.id)).setup().get();
        Intent cover = null;
        for (int i = 0; i < 500 && cover == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            PayFixture.touch(page.findViewById(R.id.rl_setcover_root));  // a tap before the note is in opens the cover page without it
            cover = shadowOf(page).getNextStartedActivity();
            if (cover != null && cover.getSerializableExtra("KEY_DATA") == null) cover = null;
        }
        assertEquals(FlowCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(note.title, ((ArticleDetailModel) cover.getSerializableExtra("KEY_DATA")).getTitle());

        assertTrue(PayFixture.touch(page.findViewById(R.id.tv_share_img)));  // 生成图片
        Intent picture = PayFixture.nextStarted(ShareArticleOrParagraphActivityNew.class);
        assertEquals(note.title, ((ShareArticleModel) picture.getSerializableExtra("article")).getNote_title());
    }

    @Test
    public void theNoteIsSubmittedToARecommendedCollectionAndShowsPending() throws Exception {
        signIn("13800000001", "password1");
        Map<String, String> fields = new HashMap<>();
        fields.put("title", "游记");
        fields.put("content", "<p>山里的一天</p>");
        fields.put("publicize", "true");
        long noteId = HttpClientManager.getApiService().createAuthorNote(fields).blockingFirst().getNoteId();

        Activity page = Robolectric.buildActivity(PublishSuccessActivity.class, new Intent().putExtra("note_id", noteId)).setup().get();
        PayFixture.idleUntil(() -> page.findViewById(R.id.rl_submit_collection_root).isShown());
        assertTrue(PayFixture.touch(page.findViewById(R.id.rl_submit_collection_root)));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SubmissionRecommendActivity.class.getName(), next.getComponent().getClassName());

        Activity submit = Robolectric.buildActivity(SubmissionRecommendActivity.class, next).setup().get();
        ListView list = submit.findViewById(R.id.list_submission_recommend);
        TextView button = null;
        for (int i = 0; i < 500 && button == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView title = list.getChildAt(c).findViewById(R.id.text_collection_title);
                if (title != null && "读书".contentEquals(title.getText()) && list.getChildAt(c).findViewById(R.id.btn_submission_opt).isShown()) {
                    button = list.getChildAt(c).findViewById(R.id.btn_submission_opt);
                }
            }
        }
        assertEquals("投稿", button.getText().toString());
        assertTrue(PayFixture.touch(button));
        for (int i = 0; i < 500 && "投稿".contentEquals(button.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("撤回", button.getText().toString());

        SubmissionManageActivity.start(submit, noteId, false);
        Activity manage = Robolectric.buildActivity(SubmissionManageActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        View row = null;
        for (int i = 0; i < 500 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            LinearLayout rows = manage.findViewById(R.id.linear_submission_collections);
            if (rows != null && rows.getChildCount() > 0) row = rows.getChildAt(0);
        }
        assertEquals("向《读书》投稿", ((TextView) row.findViewById(R.id.text_submission_record)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.text_submission_state)).getText().toString());
    }
}
