package com.obrovan.wireless.articleV2;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.articleV2.comment.ArticleCommentDetailActivity;
import com.obrovan.wireless.articleV2.comment.AtUserListActivity;
import com.obrovan.wireless.articleV2.share.activity.ShareArticleOrParagraphActivityNew;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.ShareTemplateRespModel;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;

/** 林一 on 周二's note: a comment's replies row, the comment box's @ list (he liked 周二's note), share as picture. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

    private ApiServer server;
    private EmptyActivity host;

    @Before
    public void signIn() throws Exception {
        server = PayFixture.signedIn();
        host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentsDetailShowsItsRepliesOnceAndItsNoteTag() throws Exception {
        String note = String.valueOf(PayFixture.firstNoteId());
        ArticleComment comment = HttpClientManager.getApiService().postComment(note, Collections.singletonMap("content", "慢书值得慢读"),
                Collections.emptyList()).blockingFirst();
        Map<String, String> reply = new HashMap<>();
        reply.put("content", "补一句");
        reply.put("parent_id", String.valueOf(comment.id));
        HttpClientManager.getApiService().postComment(note, reply, Collections.emptyList()).blockingFirst();
        UrlRouter.openUrlWithTraceMessage(host, "https://www.notes.example/p/abc/comments/" + comment.id + "/", new TraceEventMessage());
        Activity detail = Robolectric.buildActivity(ArticleCommentDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = detail.findViewById(R.id.listview_comments);
        AutoFlipOverRecyclerViewAdapter<ArticleComment> rows = (AutoFlipOverRecyclerViewAdapter<ArticleComment>) list.getAdapter();
        idleUntil(() -> find(detail.getWindow().getDecorView(), "补一句") != null);
        assertNotNull(find(detail.getWindow().getDecorView(), "回复 1"));
        // down to the list's end, where the next replies load: those not seen yet, none here, which ends the list
        idleUntil(() -> {
            PayFixture.dragUp(list, list.getWidth() / 2f, list.getHeight() * 0.75f, list.getHeight() / 2f);
            return rows.getFooter() == null;
        });
        assertEquals(1, rows.getAllItems().stream().filter(c -> "补一句".equals(c.compiled_content)).count());
        // the comment's note tag opens the note
        assertTrue(PayFixture.touch(find(detail.getWindow().getDecorView(), HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note.title)));
        assertEquals(note, shadowOf(detail).getNextStartedActivity().getStringExtra("article_id"));
    }

    @Test
    public void theAtListOffersTheAuthorLiked() throws Exception {
        long note = PayFixture.firstNoteId();
        HttpClientManager.getApiService().voteUpNote(String.valueOf(note), 1).blockingFirst();
        CommentDialogActivity.launchForArticle(host, "底部评论栏", String.valueOf(note), "", 0, false);
        Activity box = Robolectric.buildActivity(CommentDialogActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(() -> box.findViewById(R.id.at).isShown());
        assertTrue(PayFixture.touch(box.findViewById(R.id.at)));
        Activity at = Robolectric.buildActivity(AtUserListActivity.class, shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(() -> find(at.findViewById(R.id.user_list), "周二") != null);
        assertNotNull(find(at.findViewById(R.id.user_list), "周二"));
        assertTrue(at.findViewById(R.id.titlebar_navigation) instanceof ImageView back && back.getDrawable() != null && back.getWidth() > 0 && back.isShown()); // the back key shows
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sharingAsPictureOffersTheThemesAndDrawsTheNote() throws Exception {
        X5ArticleDetailActivity article = PayFixture.openNote(PayFixture.firstNoteId());
        // what the page answers to getAllCoverImgs after 生成图片分享: three pictures
        new ArticleShareCallback(article, article.getArticleData()).onValue(Arrays.asList("https://upload.example/1.png", "https://upload.example/2.png", "https://upload.example/3.png"));
        Activity share = Robolectric.buildActivity(ShareArticleOrParagraphActivityNew.class, shadowOf(article).getNextStartedActivity()).setup().get();
        AutoFlipOverRecyclerViewAdapter<ShareTemplateRespModel.ShareArticleBottomThemeModel> themes =
                (AutoFlipOverRecyclerViewAdapter<ShareTemplateRespModel.ShareArticleBottomThemeModel>) ((RecyclerView) share.findViewById(R.id.generate_pic_selection)).getAdapter();
        idleUntil(() -> themes.getAllItems().size() == 2);
        assertEquals("简约", themes.getAllItems().get(0).getCn_name());
        WebView picture = share.findViewById(R.id.browser);
        assertTrue(shadowOf(picture).getLastLoadDataWithBaseURL().data.contains(article.getArticleData().getTitle()));

        // the page's 更换封面 (once the covers are in) opens the picker; a touch on the second cover marks it
        AbsJsBridge bridge = (AbsJsBridge) shadowOf(picture).getJavascriptInterface(JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
        // the note's like guide shows first, so the picker is the popup that holds the covers
        idleUntil(() -> bridge.handleMessageFromJS("{\"func\":\"HTMLToImage.Instance.SelectImage\"}") != null && idle() && coverList(share) != null);
        RecyclerView covers = coverList(share);
        assertTrue(PayFixture.touch(covers.findViewHolderForAdapterPosition(2).itemView));
        idleUntil(() -> covers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.share_article_photo_selected).isShown());
        assertTrue(covers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.share_article_photo_selected).isShown());
        assertFalse(covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share_article_photo_selected).isShown());
    }

    private static RecyclerView coverList(Activity share) {
        PopupWindow shown = shadowOf(share.getApplication()).getLatestPopupWindow();
        return shown != null && shown.isShowing() ? shown.getContentView().findViewById(R.id.share_art_para_list) : null;
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
