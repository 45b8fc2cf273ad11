package com.obrovan.wireless.articleV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.article.R;
import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.widget.like.dialog.BaseLikeInteractionDialog;
import com.obrovan.wireless.articleV2.comment.AtUserListActivity;
import com.obrovan.wireless.articleV2.comment.adapter.ArticleCommentAdapter;
import com.obrovan.wireless.articleV2.preview.ArticleImagePreviewActivity;
import com.obrovan.wireless.articleV2.share.activity.ShareArticleOrParagraphActivityNew;
import com.obrovan.wireless.articleV2.template.ArticleTemplateManager;
import com.obrovan.wireless.articleV2.util.ArticleNavigator;
import com.obrovan.wireless.login.features.login.LoginActivityV2;
import com.sybevik.jianshu.audio.manager.AudioPlayManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.article.BaseTemplateRespModel;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jsmedia.audio.service.AudioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import jianshu.foundation.util.FileUtil;

/** Opening a note through ArticleNavigator starts the article page, which loads the note from the server; the page's actions reach the server. */
@RunWith(RobolectricTestRunner.class)
public class X5ArticleDetailActivityServerTest {

    private ApiServer server;
    private Note note;

    @After
    public void tearDown() {
        AudioPlayManager.Companion.getInstance().destroyService();
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private X5ArticleDetailActivity openArticle() throws Exception {
        return openArticle(0);
    }

    private X5ArticleDetailActivity openArticle(int comments) throws Exception {
        return openArticle(comments, 1);
    }

    /** Signs in (1: 林一, 2: 周二, the note's author), writes that many comments on the first note of collection 8 and opens it as the program does. */
    private X5ArticleDetailActivity openArticle(int comments, int user) throws Exception {
        server = PayFixture.started();
        PayFixture.signIn("1380000000" + user, "password" + user);
        note = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note;
        for (int i = 1; i <= comments; i++) {
            HttpClientManager.getApiService().postComment(String.valueOf(note.id), Collections.singletonMap("content", "评论" + i), Collections.emptyList()).blockingFirst();
        }

        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        Thread.sleep(1000);  // ArticleNavigator drops an opening within 1 s of the last accepted tap (of an earlier test)
        ArticleNavigator.openArticleWithSourceContext(host, String.valueOf(note.id), "首页");
        Intent started = shadowOf(host).getNextStartedActivity();
        X5ArticleDetailActivity article = Robolectric.buildActivity(X5ArticleDetailActivity.class, started).setup().get();
        waitFor(() -> article.getArticleData() != null);
        return article;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void openedNoteShowsItsTitle() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        assertEquals(note.title, article.getArticleData().getTitle());
        assertEquals(note.id, article.getArticleData().getId());
        TextView share = article.findViewById(R.id.tv_share);  // the bottom bar's 分享, within the bar
        assertTrue(share.getWidth() > 0 && share.getRight() <= ((View) share.getParent()).getWidth() && "分享".contentEquals(share.getText()));
    }

    @Test
    public void aNoteThatFailsToLoadShowsSoAndThePageStaysOpenWhileItIsRead() throws Exception {
        server = PayFixture.started();
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        Thread.sleep(1000);
        ArticleNavigator.openArticleWithSourceContext(host, "987654", "首页"); // a note the server does not hold
        X5ArticleDetailActivity article = Robolectric.buildActivity(X5ArticleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(article.getWindow().getDecorView()).contains("加载失败"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the reading minutes' record falls due
        assertTrue(shown(article.getWindow().getDecorView()).contains("加载失败"));
        assertNull(article.getArticleData());
    }

    private static String shown(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void aNoteWhoseRecordingIsPlayingShowsItPlaying() throws Exception {
        server = PayFixture.started();
        PayFixture.signIn("13800000001", "password1");
        note = HttpClientManager.getApiService().getCollectionNotes("8", 1, 10, "").blockingFirst().get(0).note;
        AudioModel audio = HttpClientManager.getApiService().getBookNoteAudios(4).blockingFirst().get(0);
        PayFixture.row(server, "notes", note.id).add("audio", PayFixture.row(server, "audios", audio.id).deepCopy());  // the note carries the recording
        String url = HttpClientManager.getApiService().getNoteAudioSignedUrl(audio.id).blockingFirst().getUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(bind));
        AudioPlayManager.Companion.getInstance().playSingleAudio(audio);
        waitFor(() -> service.getCurrentPlayStatus() == AudioService.PLAY_STATUS_START);
        assertEquals(AudioService.PLAY_STATUS_START, service.getCurrentPlayStatus());

        Thread.sleep(1000);  // ArticleNavigator drops an opening within 1 s of the last accepted tap (of an earlier test)
        X5ArticleDetailActivity article = PayFixture.openNote(note.id);
        assertEquals(audio.id, article.getArticleData().getAudioId());
        assertEquals(AudioService.PLAY_STATUS_START, article.getArticleData().getAudio().getStatus());
    }

    @Test
    public void aReopenedArticleComesFromTheCacheWithTheServersNewState() throws Exception {
        openArticle();
        HttpClientManager.getApiService().voteUpNote(String.valueOf(note.id), 0).blockingFirst();  // liked elsewhere
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        Thread.sleep(1000);
        ArticleNavigator.openArticleWithSourceContext(host, String.valueOf(note.id), "首页");
        X5ArticleDetailActivity again = Robolectric.buildActivity(X5ArticleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> again.getArticleData() != null);
        assertEquals(note.title, again.getArticleData().getTitle());
        assertTrue(again.getArticleData().isLiked());
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_vote_up)).getText().toString());
    }

    @Test
    public void thePageTemplateTheServerHoldsIsDownloadedAndTheNextNoteIsRenderedWithIt() throws Exception {
        openArticle();
        BaseTemplateRespModel served = HttpClientManager.getApiService().getNoteTemplate().blockingFirst();
        File file = new File(new File(FileUtil.getRootPath(), "template"), served.getBuild() + ".html");
        // the file is made before it is written, and the app takes the template up for its pages a step after that
        waitFor(() -> file.length() > 0 && Arrays.stream(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\\{\\{\\{?\\w+}}}?"))
                .allMatch(ArticleTemplateManager.getInstance().renderArticleDetail(RuntimeEnvironment.getApplication(), "{}")::contains));
        String template = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        Thread.sleep(1000);
        ArticleNavigator.openArticleWithSourceContext(host, String.valueOf(note.id), "首页");
        X5ArticleDetailActivity again = Robolectric.buildActivity(X5ArticleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView page = again.findViewById(R.id.x5_article_detailWebview);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        for (String piece : template.split("\\{\\{\\{?\\w+}}}?")) assertTrue(html, html.contains(piece));  // each part of the template around its tags
        assertTrue(html, html.contains(note.title));
    }

    @Test
    public void likeFromTheBottomBarReachesTheServerAndTheButtonShowsIt() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        TextView like = article.findViewById(R.id.tv_vote_up);
        assertTrue(PayFixture.touch(like));
        waitFor(like::isEnabled);
        assertTrue(like.isSelected());
        assertEquals("1", like.getText().toString());
        assertEquals(1, HttpClientManager.getApiService().getLikedUsers(String.valueOf(note.id), null, null, 10, false).blockingFirst().size());

        assertTrue(PayFixture.touch(like));
        waitFor(like::isEnabled);
        assertEquals("赞", like.getText().toString());
        assertEquals(0, HttpClientManager.getApiService().getLikedUsers(String.valueOf(note.id), null, null, 10, false).blockingFirst().size());
    }

    @Test
    public void aLikeThatCannotReachTheServerLeavesTheButtonAsItWas() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        server.stop();
        TextView like = article.findViewById(R.id.tv_vote_up);
        like.performClick();  // not touch(), whose idling can take in the refused call's failure before the check below
        assertTrue(!like.isEnabled());
        waitFor(like::isEnabled);
        assertTrue(like.isEnabled());
        assertTrue(!like.isSelected());
        assertEquals("赞", like.getText().toString());
        assertTrue(!article.getArticleData().isLiked());
    }

    @Test
    public void aGuestsLikeAsksForTheLoginAndSendsNothing() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        UserSessionManager.getInstance().clearCurrentUser();
        TextView like = article.findViewById(R.id.tv_vote_up);
        assertTrue(PayFixture.touch(like));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(like.isEnabled());
        assertEquals("赞", like.getText().toString());
        assertEquals(LoginActivityV2.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, HttpClientManager.getApiService().getLikedUsers(String.valueOf(note.id), null, null, 10, false).blockingFirst().size());
    }

    @Test
    public void longPressLikeSpendsTheChosenSizesEnergy() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        TextView like = article.findViewById(R.id.tv_vote_up);
        like.performLongClick();
        Callable<List<androidx.fragment.app.Fragment>> shown = () -> article.getSupportFragmentManager().getFragments();
        waitFor(() -> !shown.call().isEmpty() && shown.call().get(shown.call().size() - 1) instanceof BaseLikeInteractionDialog);
        ViewGroup sizes = shown.call().get(shown.call().size() - 1).getView().findViewById(R.id.dialog_interaction_view);
        int[] at = new int[2];
        sizes.getLocationInWindow(at);
        assertTrue(at[0] >= 0 && at[0] + sizes.getWidth() <= sizes.getRootView().getWidth());  // 能量 to 怒赞 on the window
        assertTrue(PayFixture.touch(sizes.getChildAt(BaseLikeInteractionDialog.CONST_LIKE_TYPE_MEDIUM)));  // 大赞, 2 points
        waitFor(like::isSelected);
        assertEquals("1", like.getText().toString());
        assertEquals(98, HttpClientManager.getApiService().energyPoint().blockingFirst().getCurrent_point());
    }

    /** Types the text into the comment box the page opened and hands its result back to the page. */
    private static void send(X5ArticleDetailActivity article, String text) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(article).getNextStartedActivityForResult();
        CommentDialogActivity input = Robolectric.buildActivity(CommentDialogActivity.class, asked.intent).setup().get();
        ((EditText) input.findViewById(R.id.edit_comment)).setText(text);
        Thread.sleep(500);  // the send button ignores a tap within 500 ms of the last one
        assertTrue(PayFixture.touch(input.findViewById(R.id.text_comment_send)));
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        shadowOf(article).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    @Test
    public void commentWrittenRepliedToReportedAndDeletedOnThePage() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMCurrentViewType() == ArticleCommentAdapter.COMMENT_VIEW_TYPE_EMPTY);
        ArticleCommentAdapter list = (ArticleCommentAdapter) article.articleContentList.getAdapter();
        TextView count = article.findViewById(R.id.tv_comment);
        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_write_comment)));
        send(article, "写得真好");
        waitFor(() -> !list.getMNormalCommentList().isEmpty());
        assertEquals("1", count.getText().toString());
        ArticleComment written = list.getMNormalCommentList().get(0);
        assertEquals("写得真好", written.compiled_content);

        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_comment)));  // down to the row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // the list's next frame comes before a finger can
        assertTrue(PayFixture.touch(article.articleContentList.findViewById(R.id.item_ic_comment)));  // the row's 回复
        send(article, "谢谢");
        waitFor(() -> count.getText().toString().equals("2"));
        List<ArticleComment> onServer = HttpClientManager.getApiService().getComments(String.valueOf(note.id), new HashMap<>()).blockingFirst();
        assertEquals("谢谢", onServer.get(0).child_comments.get(0).compiled_content);

        list.getMCommentListener().promptReportComment(written);  // the row's report action
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        waitFor(() -> report.findViewById(R.id.row_ad).getWidth() > 0);  // the dialog's window lays it out
        assertTrue(PayFixture.touch(report.findViewById(R.id.row_ad)));
        assertTrue(PayFixture.touch(report.findViewById(R.id.tv_positive)));
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        list.getMCommentListener().promptDeleteComment(onServer.get(0).child_comments.get(0));  // the reply row's delete action
        waitFor(() -> count.getText().toString().equals("1"));
        assertEquals(0, HttpClientManager.getApiService().getComments(String.valueOf(note.id), new HashMap<>()).blockingFirst().get(0).child_comments_count);
    }

    @Test
    public void theCommentListShowsTenAndTheNextTenWhenItsEndIsReached() throws Exception {
        X5ArticleDetailActivity article = openArticle(12);
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList().size() == 10);
        List<ArticleComment> shown = ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList();
        assertEquals(10, shown.size());
        assertEquals("评论12", shown.get(0).compiled_content);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();  // the first page's request ends (a page asked for before that is dropped)

        // scrolling the list to its end binds its end row, which asks for the next page
        article.articleContentList.scrollToPosition(article.articleContentList.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown.size() == 12);
        assertEquals(12, shown.size());
        assertEquals("评论1", shown.get(11).compiled_content);
    }

    @Test
    public void theCommentButtonBringsTheCommentRowsBelowTheNote() throws Exception {
        X5ArticleDetailActivity article = openArticle(2);
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList().size() == 2);
        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_comment)));
        waitFor(() -> PayFixture.texts(article.articleContentList).contains("评论1"));
        assertTrue(PayFixture.texts(article.articleContentList).contains("评论2"));
        assertTrue(PayFixture.texts(article.articleContentList).contains("评论1"));
        assertTrue(article.articleContentList.findViewById(R.id.item_ic_comment).getWidth() > 0);  // a row's 回复
        assertTrue(PayFixture.touch(article.articleContentList.findViewById(R.id.item_ic_like)));  // a row's 赞 reaches the server and shows its count
        waitFor(() -> PayFixture.texts(article.articleContentList).contains("|1|"));
        assertTrue(PayFixture.texts(article.articleContentList).contains("|1|"));
        assertEquals(1, HttpClientManager.getApiService().getComments(String.valueOf(note.id), new HashMap<>()).blockingFirst().stream().mapToInt(c -> c.likes_count).sum());
        assertEquals(article.articleContentList.getTop(), article.findViewById(R.id.detail_scrollView).getScrollY());
    }

    @Test
    public void aCommentsMenuSharesItAsAPicture() throws Exception {
        X5ArticleDetailActivity article = openArticle(1);
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList().size() == 1);
        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_comment)));
        waitFor(() -> PayFixture.texts(article.articleContentList).contains("评论1"));
        assertTrue(PayFixture.touch(article.articleContentList.findViewById(R.id.comment_root)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PayFixture.touch(PayFixture.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "生成图片分享")));

        ShareArticleOrParagraphActivityNew share = Robolectric.buildActivity(ShareArticleOrParagraphActivityNew.class,
                PayFixture.nextStarted(ShareArticleOrParagraphActivityNew.class)).setup().get();
        assertEquals("评论1", ((ShareArticleModel) share.getIntent().getSerializableExtra("article")).getContent());
        assertFalse(share.isFinishing());
    }

    @Test
    public void theCommentBoxsAtPutsThePickedUsersName() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_write_comment)));
        CommentDialogActivity input = Robolectric.buildActivity(CommentDialogActivity.class,
                shadowOf(article).getNextStartedActivityForResult().intent).setup().get();
        Thread.sleep(500);  // the box ignores a tap within 500 ms of the last one
        assertTrue(PayFixture.touch(input.findViewById(R.id.at)));
        ShadowActivity.IntentForResult users = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(AtUserListActivity.class.getName(), users.intent.getComponent().getClassName());
        shadowOf(input).receiveResult(users.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_NAME", "简友"));
        assertEquals(" @简友 ", ((EditText) input.findViewById(R.id.edit_comment)).getText().toString());
    }

    private static boolean listShows(X5ArticleDetailActivity article, int id) {
        View view = article.articleContentList.findViewById(id);
        return view != null && view.isShown();
    }

    @Test
    public void theCommentListReloadsInTheOrderChosen() throws Exception {
        X5ArticleDetailActivity article = openArticle(2);
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList().size() == 2);
        ArticleCommentAdapter list = (ArticleCommentAdapter) article.articleContentList.getAdapter();
        assertEquals("评论2", list.getMNormalCommentList().get(0).compiled_content);  // newest first
        HttpClientManager.getApiService().likeComment(list.getMNormalCommentList().get(1).id).blockingFirst();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        list.getOnAdapterCommentOrderChangedListener().invoke("likes_count", 0);  // the header's "by likes"
        waitFor(() -> list.getMNormalCommentList().size() == 2 && list.getMNormalCommentList().get(0).compiled_content.equals("评论1"));
        assertEquals("评论1", list.getMNormalCommentList().get(0).compiled_content);
        assertEquals(1, list.getMNormalCommentList().get(0).likes_count);
    }

    @Test
    public void theAuthorOnlySwitchShowsOnlyTheAuthorsComments() throws Exception {
        X5ArticleDetailActivity article = openArticle(1);
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList().size() == 1);
        ArticleCommentAdapter list = (ArticleCommentAdapter) article.articleContentList.getAdapter();
        PayFixture.signIn("13800000002", "password2");
        HttpClientManager.getApiService().postComment(String.valueOf(note.id), Collections.singletonMap("content", "作者的话"), Collections.emptyList()).blockingFirst();

        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_comment)));  // to the comments, whose header holds 只看作者 and the order
        // and the list's end: the next page its end asked for is back (a reload asked for before that ends is dropped)
        waitFor(() -> listShows(article, R.id.text_just_author) && listShows(article, R.id.text_end_tag));
        View authorOnly = article.articleContentList.findViewById(R.id.text_just_author);
        assertTrue(authorOnly.getWidth() > 0 && article.articleContentList.findViewById(R.id.spinner_order).getWidth() > 0);
        assertTrue(PayFixture.touch(authorOnly));
        waitFor(() -> list.getMNormalCommentList().size() == 1 && list.getMNormalCommentList().get(0).compiled_content.equals("作者的话"));
        assertEquals(1, list.getMNormalCommentList().size());
        assertEquals("作者的话", list.getMNormalCommentList().get(0).compiled_content);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // texts measured as a screen measures them
    public void theAuthorSeesTheCommentCountAndTouchesEachHeaderControl() throws Exception {
        X5ArticleDetailActivity article = openArticle(1, 2);  // 周二 on his own note
        waitFor(() -> article.articleContentList.getAdapter() != null
                && ((ArticleCommentAdapter) article.articleContentList.getAdapter()).getMNormalCommentList().size() == 1);
        assertTrue(PayFixture.touch(article.findViewById(R.id.tv_comment)));  // down to the comments
        // and the list's end: the next page its end asked for is back, else that page's coming puts the header row back
        // in the list, and its spinner, taken off the window, closes the order popup
        waitFor(() -> listShows(article, R.id.close_comment) && listShows(article, R.id.text_end_tag));
        TextView count = article.articleContentList.findViewById(R.id.text_comment_count);
        assertTrue(count.getWidth() > 0 && "全部评论 1".contentEquals(count.getText()));

        assertTrue(PayFixture.touch(article.articleContentList.findViewById(R.id.spinner_order)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());  // the orders to pick from
        View authorOnly = article.articleContentList.findViewById(R.id.text_just_author);
        assertTrue(PayFixture.touch(authorOnly) && authorOnly.isSelected());
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(article.articleContentList.findViewById(R.id.close_comment)));  // 关闭评论
        waitFor(() -> !PayFixture.row(server, "notes", note.id).get("commentable").getAsBoolean());
        assertFalse(PayFixture.row(server, "notes", note.id).get("commentable").getAsBoolean());
    }

    @Test
    public void bookmarkFromTheMoreMenuReachesTheServerAndTheMenuFlips() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        shadowOf(article).clickMenuItem(R.id.action_more);
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> menu.findViewById(R.id.menu_bookmark).getWidth() > 0);  // the popup's window lays it out
        assertTrue(PayFixture.touch(menu.findViewById(R.id.menu_bookmark)));
        waitFor(() -> article.getArticleData().isBookmarked());
        assertEquals(article.getString(R.string.mark_success), ShadowToast.getTextOfLatestToast());
        assertEquals(article.getString(R.string.action_cancel_collect), ((TextView) menu.findViewById(R.id.tv_bookmark)).getText().toString());
        assertEquals(1, HttpClientManager.getApiService().getBookmarks(new HashMap<>()).blockingFirst().size());
    }

    @Test
    public void theMoreMenusShareRowShowsItsWordAndOpensTheSharePicker() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        shadowOf(article).clickMenuItem(R.id.action_more);
        View row = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // the popup's window lays it out
        TextView label = row.findViewById(R.id.tv_share);
        assertTrue(row.getHeight() > 0 && label.getWidth() > 0 && row.findViewById(R.id.iv_share).getWidth() > 0);
        assertEquals(article.getString(R.string.share), label.getText().toString());
        assertTrue(PayFixture.touch(row));
        assertTrue(PayFixture.shownDialog(article, ShareDialog.class) != null);
    }

    @Test
    public void theMoreMenusCollectionRowPutsTheNoteIntoTheAuthorsCollection() throws Exception {
        X5ArticleDetailActivity article = openArticle(0, 2);  // 周二 owns 读书, which holds the note
        PayFixture.insert(server, "collections", "owner_id", UserSessionManager.getInstance().getCurrentUser().id, "title", "书单", "slug", "shudan", "image", "");
        shadowOf(article).clickMenuItem(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(PayFixture.touch(PayFixture.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收入专题")));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> PayFixture.texts(picker).contains("书单|"));
        assertTrue(PayFixture.texts(picker), PayFixture.texts(picker).contains("读书|移除|书单|添加|"));
        assertTrue(PayFixture.touch(PayFixture.find(picker, "添加")));
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, HttpClientManager.getApiService().getNoteCollectionsAddDirectly(String.valueOf(note.id), false, 1, 10).blockingFirst().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")  // the author's menu, down to 禁止转载, is taller than the default window
    public void theAuthorsReprintRowForbidsReprintingOnTheServerAndFlips() throws Exception {
        X5ArticleDetailActivity article = openArticle(0, 2);
        shadowOf(article).clickMenuItem(R.id.action_more);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView label = menu.findViewById(R.id.tv_reprintable);
        assertEquals("禁止转载", label.getText().toString());
        assertTrue(PayFixture.touch(menu.findViewById(R.id.menu_is_reprintable)));
        waitFor(() -> article.getArticleData().isForbid_reprintable());
        assertEquals("已开启文章禁止转载", ShadowToast.getTextOfLatestToast());
        assertEquals("允许转载", label.getText().toString());
        assertTrue(PayFixture.row(server, "notes", note.id).get("forbid_reprintable").getAsBoolean());
    }

    @Test
    public void aPaidNotesSnapshotRowOpensItsSnapshotForItsAuthor() throws Exception {
        openArticle(0, 2);
        PayFixture.row(server, "notes", note.id).addProperty("paid", true);  // the author prices the note, then opens it again
        PayFixture.row(server, "notes", note.id).addProperty("retail_price", 200);
        Thread.sleep(1000);
        X5ArticleDetailActivity article = PayFixture.openNote(note.id);
        shadowOf(article).clickMenuItem(R.id.action_more);
        View row = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_snapshot);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertTrue(PayFixture.touch(row));
        assertEquals(ApiUrls.noteSnapshotUrl(String.valueOf(note.id)), shadowOf(article).getNextStartedActivity().getStringExtra("KEY_URL"));
    }

    @Test
    public void theRegisteredBridgeOpensTheImagePreviewLikesAndDislikesAndLinksAreRouted() throws Exception {
        X5ArticleDetailActivity article = openArticle();
        WebView page = article.findViewById(R.id.x5_article_detailWebview);
        AbsJsBridge bridge = (AbsJsBridge) shadowOf(page).getJavascriptInterface(JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
        Thread.sleep(500);  // the bridge ignores an image tap within 500 ms of the last tap
        bridge.handleMessageFromJS("{\"func\":\"Note.Instance.ViewImage\",\"args\":{\"src\":\"https://upload.example/a.png\","
                + "\"view_image_all\":[{\"url\":\"https://upload.example/a.png\"}],\"view_image_all_resize\":[{\"url\":\"https://upload.example/a.png\"}]}}");
        Intent preview = shadowOf(article).getNextStartedActivity();
        assertEquals(ArticleImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.notes.example/u/abc"));
        assertEquals(UserCenterActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        bridge.handleMessageFromJS("{\"func\":\"Note.Instance.Like\",\"args\":{\"isLongTap\":false}}");  // the page's like button
        TextView like = article.findViewById(R.id.tv_vote_up);
        waitFor(like::isSelected);
        assertEquals(1, HttpClientManager.getApiService().getLikedUsers(String.valueOf(note.id), null, null, 10, false).blockingFirst().size());

        bridge.handleMessageFromJS("{\"func\":\"Note.Instance.Dislike\",\"args\":{\"isLongTap\":false}}");  // the page's dislike button
        waitFor(() -> article.getArticleData().isDownvoted());
        assertEquals(1, article.getArticleData().getDownvotes_count());
        assertTrue(HttpClientManager.getApiService().getNoteStatus(String.valueOf(note.id)).blockingFirst().string().contains("\"is_downvoted\":true"));
    }
}
