package com.obrovan.wireless.post.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.comment.view.WonderfulCommentFooterItemLayout;
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter;
import com.obrovan.wireless.articleV2.share.activity.ShareArticleOrParagraphActivityNew;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.obrovan.wireless.post.adapter.PostDetailCommentAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.models.ArticleComment;
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import haruki.jianshu.com.jsshare.share.ShareDialog;
import jianshu.foundation.bus.BusinessBus;

/** An island post's comments: its page's comment box, its featured comments, a comment with its replies; its share's 生成图片; its island's counts. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentsServerTest {

    private ApiServer server;
    private GroupApiService islands;
    private String slug;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn(); // 林一, a member of 读书岛, writes a post there
        islands = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        slug = islands.requestForPost("dushu", null, null, Map.of("title", "共读第一周")).blockingFirst().getSlug();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    private long comment(Map<String, String> form) {
        return islands.requestSendPostComment(slug, form, new ArrayList<>()).blockingFirst().id;
    }

    private PostDetailActivity openPost() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PostDetailActivity.Companion.launch(host, slug, "其他");
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class, PayFixture.nextStarted(PostDetailActivity.class)).setup().get();
        PayFixture.idleUntil(() -> page.getMData() != null);
        return page;
    }

    private static BaseCommentListAdapter comments(Activity page, int list) {
        return (BaseCommentListAdapter) ((RecyclerView) page.findViewById(list)).getAdapter();
    }

    @Test
    public void thePostsShareMakesItsPicture() throws Exception {
        PostDetailActivity page = openPost();
        PayFixture.idleUntil(() -> page.findViewById(R.id.tv_share).isShown());
        assertTrue(PayFixture.touch(page.findViewById(R.id.tv_share)));
        View sheet = PayFixture.shownDialog(page, ShareDialog.class).getView();
        PayFixture.idleUntil(() -> PayFixture.find(sheet, "生成图片") != null && PayFixture.find(sheet, "生成图片").isShown());
        assertTrue(PayFixture.touch(PayFixture.find(sheet, "生成图片")));
        Activity picture = Robolectric.buildActivity(ShareArticleOrParagraphActivityNew.class,
                PayFixture.nextStarted(ShareArticleOrParagraphActivityNew.class)).setup().get();
        assertEquals("共读第一周", ((ShareArticleModel) picture.getIntent().getSerializableExtra("article")).getNote_title());
        assertFalse(picture.isFinishing());
    }

    @Test
    public void followingThePostsAuthorFollowsHim() throws Exception {
        PayFixture.signIn("13800000002", "password2");   // 周二 reads 林一's post
        PostDetailActivity page = openPost();
        PayFixture.idleUntil(() -> page.findViewById(R.id.user_follow_btn) != null && page.findViewById(R.id.user_follow_btn).isShown());
        assertTrue(PayFixture.touch(page.findViewById(R.id.user_follow_btn)));
        PayFixture.settle();

        assertTrue(HttpClientManager.getApiService().getUserById("lin1").blockingFirst().is_following_user);
    }

    @Test
    public void thePostsPageCountsItsIslandsMembersAndPosts() throws Exception {
        PostDetailActivity page = openPost();
        PayFixture.idleUntil(() -> page.findViewById(R.id.group_desc) != null);
        assertEquals("1个成员", ((TextView) page.findViewById(R.id.tv_toolbar_groupmembercount)).getText().toString());
        assertEquals("1个成员 · 1个帖子", ((TextView) page.findViewById(R.id.group_desc)).getText().toString());
    }

    @Test
    public void commentBoxPostsACommentTheListShows() throws Exception {
        PostDetailActivity page = openPost();
        // its comments have loaded (none yet): a later first page would replace the one written below
        PayFixture.idleUntil(() -> ((PostDetailCommentAdapter) comments(page, R.id.detail_recycle)).getMCurrentViewType() == PostDetailCommentAdapter.COMMENT_VIEW_TYPE_EMPTY);
        PayFixture.idleUntil(() -> page.findViewById(R.id.tv_write_comment).isShown());
        assertTrue(PayFixture.touch(page.findViewById(R.id.tv_write_comment)));
        ShadowActivity.IntentForResult box = shadowOf(page).getNextStartedActivityForResult();
        CommentDialogActivity dialog = Robolectric.buildActivity(CommentDialogActivity.class, box.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.edit_comment)).setText("读完了");
        Thread.sleep(500);  // the send button ignores a tap within 500 ms of the last one, which a user's typing outlasts
        PayFixture.idleUntil(() -> dialog.findViewById(R.id.text_comment_send).isShown());
        assertTrue(PayFixture.touch(dialog.findViewById(R.id.text_comment_send)));
        shadowOf(page).receiveResult(box.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        PayFixture.idleUntil(() -> !comments(page, R.id.detail_recycle).getMNormalCommentList().isEmpty());

        assertEquals("读完了", comments(page, R.id.detail_recycle).getMNormalCommentList().get(0).compiled_content);
    }

    @Test
    public void likedCommentsFillTheFeaturedList() throws Exception {
        for (String text : new String[]{"一", "二", "三", "四"}) islands.requestLikeOrDislikeComment("" + comment(Map.of("content", text)), "like").blockingFirst();
        PostDetailActivity page = openPost();
        RecyclerView list = page.findViewById(R.id.detail_recycle);
        PayFixture.idleUntil(() -> list.getChildCount() > 0 && list.getHeight() > 0);
        PayFixture.settle();  // the comments and the featured ones have come
        PayFixture.dragUpTo(list, () -> featuredFooter(list)); // the user scrolls down to 查看全部精彩评论
        PayFixture.settle();  // a page that the scroll asked for rebuilds the rows
        assertTrue(PayFixture.touch(featuredFooter(list)));
        Activity featured = Robolectric.buildActivity(PostWonderfulCommentListActivity.class, PayFixture.nextStarted(PostWonderfulCommentListActivity.class)).setup().get();
        RecyclerView rows = featured.findViewById(R.id.rv_wonderful_comment);
        PayFixture.idleUntil(() -> rows.getChildCount() > 0);

        assertTrue(rows.getChildAt(0).isShown() && rows.getChildAt(0).getHeight() > 0);
        assertEquals("一", ((TextView) rows.getChildAt(0).findViewById(R.id.item_content)).getText().toString().trim());
    }

    private static View featuredFooter(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof WonderfulCommentFooterItemLayout) return list.getChildAt(i);
        return null;
    }

    @Test
    public void commentPageShowsTheCommentWithItsReplies() throws Exception {
        long first = comment(Map.of("content", "第一章好看"));
        comment(Map.of("content", "同感", "parent_id", "" + first));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PostCommentDetailActivity.Companion.startForResult(host, first, "其他");
        Activity detail = Robolectric.buildActivity(PostCommentDetailActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        BaseRecyclerViewAdapter<?> rows = (BaseRecyclerViewAdapter<?>) ((RecyclerView) detail.findViewById(R.id.listview_comments)).getAdapter();
        PayFixture.idleUntil(() -> rows.getAllItems().size() >= 2);

        List<String> texts = new ArrayList<>();
        for (Object c : rows.getAllItems()) if (((ArticleComment) c).compiled_content != null) texts.add(((ArticleComment) c).compiled_content);
        assertEquals("[第一章好看, 同感]", texts.toString());
    }

    /** Joining another island from its own page leaves the post card's join button for the post's island. */
    @Test
    public void joiningAnotherIslandLeavesThePostsJoinButton() throws Exception {
        PayFixture.signIn("13800000002", "password2");   // 周二, not a member of 读书岛
        PostDetailActivity page = openPost();
        PayFixture.idleUntil(() -> page.findViewById(R.id.group_join) != null && page.findViewById(R.id.group_join).getVisibility() == View.VISIBLE);
        View joinPostsIsland = page.findViewById(R.id.group_join);

        BusinessBus.post(page, "group/startGroupDetail/", "sheying", "摄影岛");
        Activity other = Robolectric.buildActivity(GroupMainPageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView join = other.findViewById(R.id.content_join_btn);
        PayFixture.idleUntil(() -> "加入".contentEquals(join.getText()) && join.getWidth() > 0);
        assertTrue(PayFixture.touch(join));
        PayFixture.idleUntil(() -> "已加入".contentEquals(join.getText()));

        assertEquals(View.VISIBLE, joinPostsIsland.getVisibility()); // still not a member of 读书岛
    }
}
