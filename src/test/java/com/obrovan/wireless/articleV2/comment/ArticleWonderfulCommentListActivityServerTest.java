package com.obrovan.wireless.articleV2.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.comment.view.WonderfulCommentFooterItemLayout;
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** The article's featured-comment list opens from the note's 查看全部精彩评论 and shows its liked comments, each once, with their replies; a comment link opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class ArticleWonderfulCommentListActivityServerTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private long noteId;

    /** Signs in and comments on the first note of collection 8; answers the comment. */
    private ArticleComment comment() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000001", "password1");
        noteId = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note.id;
        return HttpClientManager.getApiService().postComment(String.valueOf(noteId), Collections.singletonMap("content", "慢书值得慢读"),
                Collections.emptyList()).blockingFirst();
    }

    @Test
    public void theNotesLikedCommentsShowOnceEach() throws Exception {
        server = PayFixture.signedIn();
        noteId = PayFixture.firstNoteId();
        for (String text : new String[]{"一", "二", "三", "四", "五"}) {
            long id = HttpClientManager.getApiService().postComment(String.valueOf(noteId), Collections.singletonMap("content", text),
                    Collections.emptyList()).blockingFirst().id;
            if (!text.equals("五")) HttpClientManager.getApiService().likeComment(id).blockingFirst();
            if (text.equals("一")) HttpClientManager.getApiService().postComment(String.valueOf(noteId),
                    Map.of("content", "补一句", "parent_id", "" + id), Collections.emptyList()).blockingFirst();
        }
        X5ArticleDetailActivity note = PayFixture.openNote(noteId);
        RecyclerView comments = note.articleContentList;
        assertTrue(PayFixture.touch(note.findViewById(R.id.tv_comment)));  // down to the comments, then to 查看全部精彩评论, whose tap opens the featured list
        View[] more = new View[1];
        PayFixture.idleUntil(() -> {
            more[0] = PayFixture.dragUpTo(comments, () -> {
                for (int i = 0; i < comments.getChildCount(); i++) if (comments.getChildAt(i) instanceof WonderfulCommentFooterItemLayout) return comments.getChildAt(i);
                return null;
            });
            return more[0] != null && more[0].isShown() && !PayFixture.requesting();  // a page arriving mid-touch would rebuild the rows
        });
        assertTrue(PayFixture.touch(more[0]));
        Activity featured = Robolectric.buildActivity(ArticleWonderfulCommentListActivity.class,
                PayFixture.nextStarted(ArticleWonderfulCommentListActivity.class)).setup().get();
        RecyclerView list = featured.findViewById(R.id.rv_wonderful_comment);
        PayFixture.idleUntil(() -> PayFixture.texts(list).matches("(?s).*一.*补一句.*"));  // a comment's reply row shows under it
        // down to the list's end, where the next page loads: those scored below the last one, none here, which ends the list
        PayFixture.idleUntil(() -> {
            PayFixture.dragUp(list, list.getWidth() / 2f, list.getHeight() * 0.75f, list.getHeight() / 2f);
            return PayFixture.texts(list).contains("没有更多了");
        });
        List<String> texts = new ArrayList<>();
        for (ArticleComment c : ((BaseCommentListAdapter) list.getAdapter()).getMWonderfulCommentList()) texts.add(c.compiled_content);
        assertEquals("[一, 二, 三, 四]", texts.toString());
    }

    /** A featured comment's menu item 举报 opens the report form, whose report reaches the server. */
    @Test
    public void aFeaturedCommentIsReportedFromItsMenu() throws Exception {
        server = PayFixture.signedIn();
        noteId = PayFixture.firstNoteId();
        long id = HttpClientManager.getApiService().postComment(String.valueOf(noteId), Collections.singletonMap("content", "好文"),
                Collections.emptyList()).blockingFirst().id;
        HttpClientManager.getApiService().likeComment(id).blockingFirst();
        X5ArticleDetailActivity note = PayFixture.openNote(noteId);
        ArticleWonderfulCommentListActivity.Companion.startFromArticle(note, note.getArticleData(), null);
        Activity featured = Robolectric.buildActivity(ArticleWonderfulCommentListActivity.class,
                PayFixture.nextStarted(ArticleWonderfulCommentListActivity.class)).setup().get();
        RecyclerView list = featured.findViewById(R.id.rv_wonderful_comment);
        PayFixture.idleUntil(() -> PayFixture.texts(list).matches("(?s).*好文.*没有更多了.*"));  // the list's end: no page rebuilds the row mid-touch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // the list's next frame comes before a finger can
        assertTrue(PayFixture.touch(list.findViewById(R.id.comment_root)));
        assertTrue(PayFixture.touch(PayFixture.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog && report.isShowing());
        assertTrue(PayFixture.touch(PayFixture.laidOut(report.findViewById(R.id.row_ad))));
        assertTrue(PayFixture.touch(report.findViewById(R.id.tv_positive)));
        Map<Long, JsonObject> reports = PayFixture.table(server, "abuse_reports");
        PayFixture.idleUntil(() -> !reports.isEmpty());
        assertEquals(id, reports.values().iterator().next().get("reportable_id").getAsLong());
    }

    @Test
    public void aCommentLinkOpensTheCommentsDetail() throws Exception {
        ArticleComment written = comment();
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        UrlRouter.openUrlWithTraceMessage(host, "https://www.notes.example/p/abc/comments/" + written.id + "/", new TraceEventMessage());
        Intent started = shadowOf(host).getNextStartedActivity();
        ArticleCommentDetailActivity detail = Robolectric.buildActivity(ArticleCommentDetailActivity.class, started).setup().get();
        AutoFlipOverRecyclerViewAdapter<ArticleComment> rows = (AutoFlipOverRecyclerViewAdapter<ArticleComment>)
                ((RecyclerView) detail.findViewById(R.id.listview_comments)).getAdapter();
        for (int i = 0; i < 300 && rows.getAllItems().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("慢书值得慢读", rows.getAllItems().get(0).compiled_content);
    }
}
