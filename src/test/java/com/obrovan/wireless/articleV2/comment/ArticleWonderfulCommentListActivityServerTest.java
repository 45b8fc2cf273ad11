package com.obrovan.wireless.articleV2.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.user.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import apiserver.ApiServer;

/** The article's featured-comment list opens from the article and shows the note's comments from the server. */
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
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = "13800000001";
        account.password = "password1";
        UserSessionManager.getInstance().updateUser(HttpClientManager.getApiService().signIn(account).blockingFirst());
        noteId = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note.id;
        return HttpClientManager.getApiService().postComment(String.valueOf(noteId), Collections.singletonMap("content", "慢书值得慢读"),
                Collections.emptyList()).blockingFirst();
    }

    @Test
    public void showsTheNotesComments() throws Exception {
        comment();
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ArticleDetailModel article = new ArticleDetailModel();
        article.setId(noteId);
        article.setCommentable(true);
        ArticleWonderfulCommentListActivity.Companion.startFromArticle(host, article, "文章页");
        Intent started = shadowOf(host).getNextStartedActivity();
        ArticleWonderfulCommentListActivity activity = Robolectric.buildActivity(
                ArticleWonderfulCommentListActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_wonderful_comment);
        BaseCommentListAdapter adapter = (BaseCommentListAdapter) list.getAdapter();
        for (int i = 0; i < 300 && adapter.getMWonderfulCommentList().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("慢书值得慢读", adapter.getMWonderfulCommentList().get(0).compiled_content);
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
