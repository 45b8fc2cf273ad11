package com.sybevik.jianshu.ui.subscribe;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.models.ArticleRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.AllSubscribedNotesActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendUserOrSubjectActivity;
import com.sybevik.jianshu.ui.subscribe.main.UserPushingDetailActivity;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/** Following: what one follows and its notes, whom one's friends follow, the recommended authors and topics, and an author's feed link. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeScreensTest {

    @Rule
    public final SocialFixture stand = new SocialFixture(); // 林一 signed in

    @Test
    public void recommendedAuthorsAndTopicsPages() throws Exception {
        assertFalse(shows(open(RecommendUserOrSubjectActivity.class, host -> RecommendUserOrSubjectActivity.start(host, 1)), "周二|").contains("读书|"));
        assertFalse(shows(open(RecommendUserOrSubjectActivity.class, host -> RecommendUserOrSubjectActivity.start(host, 2)),
                "读书|收录了2篇文章 · 0人关注|").contains("周二|"));
    }

    @Test
    public void followedAuthorsAndTopicsAreListedAndOpen() throws Exception {
        api().followUser("zhou2").blockingFirst();
        api().subscribeCollection("8").blockingFirst();
        SubscribeActivity authors = open(SubscribeActivity.class, host -> SubscribeActivity.start(host, "/user"));
        shows(authors, "周二|城南旧事|");
        assertEquals(api().getUserById("zhou2").blockingFirst().id + "", firstRowOpens(authors, UserPushingDetailActivity.class, "userId"));
        SubscribeActivity topics = open(SubscribeActivity.class, host -> SubscribeActivity.start(host, "/collection"));
        shows(topics, "读书|城南旧事|");
        assertEquals("8", firstRowOpens(topics, CollectionActivity.class, "KEY_ID"));
    }

    @Test
    public void signedOutTheFollowedAuthorsLinkAsksToSignIn() throws Exception {
        UserSessionManager.getInstance().clearCurrentUser();
        shows(open(SubscribeActivity.class, host -> SubscribeActivity.start(host, "/user")), "登录后查看关注，发现更多精彩内容|");
    }

    @Test
    public void allSubscribedNotesListsTheFollowedAuthorsNotes() throws Exception {
        api().followUser("zhou2").blockingFirst();
        shows(open(AllSubscribedNotesActivity.class, AllSubscribedNotesActivity::start), "城南旧事|", "春日读书记|");
    }

    @Test
    public void allSubscribedNotesShowsTheCountsANoteComesBackWith() throws Exception {
        api().followUser("zhou2").blockingFirst();
        AllSubscribedNotesActivity page = open(AllSubscribedNotesActivity.class, AllSubscribedNotesActivity::start);
        shows(page, "城南旧事|");
        PayFixture.resetClickFilters();
        PayFixture.settle();
        RecyclerView list = page.findViewById(R.id.recycler_notes);
        assertTrue(PayFixture.touch(list.getChildAt(0)));   // the user opens the first note
        ShadowActivity.IntentForResult note = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2140, note.requestCode);
        ArticleRB left = new ArticleRB();   // the note page answers with the note as the user left it: liked, 7 likes, 3 comments
        left.is_liked = true;
        left.likes_count = 7;
        left.comments_count = 3;
        shadowOf(page).receiveResult(note.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_DATA", left));
        PayFixture.idleUntil(() -> "7".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_like)).getText()));
        assertEquals("7", ((TextView) list.getChildAt(0).findViewById(R.id.tv_like)).getText().toString());
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void addSubscriptionsShowsWhomTheFriendsRecentlyFollowed() throws Exception {
        PayFixture.insert(stand.server, "users", "nickname", "王五", "slug", "wang5", "mobile_number", "13800000003", "password", "password3", "avatar", "");
        PayFixture.insert(stand.server, "users", "nickname", "张三", "slug", "zhang3", "avatar", "");
        api().followUser("zhou2").blockingFirst();
        api().followUser("wang5").blockingFirst();
        for (int i = 1; i <= 15; i++) PayFixture.insert(stand.server, "users", "nickname", "作者" + i, "slug", "author" + i, "avatar", "");
        for (int friend : new int[]{2, 3}) {
            signIn(friend);
            if (friend == 2) api().followUser("zhang3").blockingFirst();   // one friend follows him
            for (int i = 1; i <= 15; i++) api().followUser("author" + i).blockingFirst();   // more than the page of 15
        }
        signIn(1);
        RecommendSubscribeActivity add = open(RecommendSubscribeActivity.class, RecommendSubscribeActivity::start);
        View list = add.findViewById(R.id.article_recycler);
        PayFixture.idleUntil(() -> {   // the user scrolls down past the first page of 15
            list.scrollBy(0, 300);
            return PayFixture.texts(list).contains("张三|");
        });
        assertTrue(PayFixture.texts(list), PayFixture.texts(list).contains("王五、周二 关注了作者|") && PayFixture.texts(list).contains("张三|"));
    }

    @Test
    public void addSubscriptionsFromTheTopicsTabListsEveryRecommendedAuthor() throws Exception {
        api().subscribeCollection("8").blockingFirst();   // 读书, so the 专题 tab lists it and ends with its link
        for (int i = 1; i <= 20; i++) PayFixture.insert(stand.server, "users", "nickname", "作者" + i, "slug", "author" + i, "avatar", "");   // more than a page of 15
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        View followTab = ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1);
        PayFixture.idleUntil(() -> followTab.isShown() && followTab.getWidth() > 0);
        assertTrue(PayFixture.touch(followTab));
        View[] topicsTab = new View[1];
        PayFixture.idleUntil(() -> main.findViewById(R.id.follow_tablayout) != null
                && (topicsTab[0] = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.follow_tablayout)).getChildAt(0)).getChildAt(2)).isShown()
                && topicsTab[0].getWidth() > 0);
        assertTrue(PayFixture.touch(topicsTab[0]));   // 专题
        ArrayList<View> found = new ArrayList<>();
        PayFixture.idleUntil(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, "去发现更多作者和专题", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        TextView more = (TextView) found.get(0);
        ((Spanned) more.getText()).getSpans(0, more.length(), ClickableSpan.class)[0].onClick(more);

        RecommendSubscribeActivity add = Robolectric.buildActivity(RecommendSubscribeActivity.class,
                PayFixture.nextStarted(RecommendSubscribeActivity.class)).setup().get();
        PayFixture.idleUntil(() -> PayFixture.texts(add.getWindow().getDecorView()).contains("周二|"));
        View list = add.findViewById(R.id.article_recycler);
        PayFixture.idleUntil(() -> {   // the user scrolls down the list
            list.scrollBy(0, 300);
            return PayFixture.texts(list).contains("Haruki|");
        });
        assertTrue(PayFixture.texts(list), PayFixture.texts(list).contains("Haruki|"));
        for (int followed = 0, tries = 0; followed < 3 && tries < 50; tries++, list.scrollBy(0, 300)) {   // the user follows three authors on page 1
            for (int i = 0; i < ((ViewGroup) list).getChildCount() && followed < 3; i++) {
                TextView follow = ((ViewGroup) list).getChildAt(i).findViewById(R.id.tv_follow);
                View button = ((ViewGroup) list).getChildAt(i).findViewById(R.id.follow_user_group);
                Rect onScreen = new Rect();   // the button whole in the list's view, as one a user touches
                if (follow == null || !follow.isShown() || !"关注".contentEquals(follow.getText())
                        || !button.getGlobalVisibleRect(onScreen) || onScreen.height() < button.getHeight()) continue;
                assertTrue(PayFixture.touch(button));
                PayFixture.idleUntil(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return "已关注".contentEquals(follow.getText());
                });
                followed++;
            }
        }
        StringBuilder seen = new StringBuilder();
        PayFixture.idleUntil(() -> {   // page 2 comes on scrolling down
            list.scrollBy(0, 300);
            seen.append(PayFixture.texts(list));
            return PayFixture.texts(list).contains("首页投稿|");
        });
        assertTrue(seen.toString(), seen.indexOf("作者14|") >= 0 && seen.indexOf("作者15|") >= 0 && seen.indexOf("作者16|") >= 0);   // page 2's first three
        assertTrue(PayFixture.texts(list), PayFixture.texts(list).contains("作者20|") && PayFixture.texts(list).contains("首页投稿|"));
    }

    @Test
    public void anAuthorFeedLinkOpensTheAuthorsNotes() throws Exception {
        UserPushingDetailActivity feed = open(UserPushingDetailActivity.class, host -> UrlRouter.route("https://www.notes.example/subscription-users/zhou2/", host));
        RecyclerView[] list = new RecyclerView[1];
        PayFixture.idleUntil(() -> {
            for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null) list[0] = f.getView().findViewById(R.id.rv_article_flow);
            }
            return list[0] != null && list[0].getChildCount() > 0   // and the toolbar's profile, which comes from its own request
                    && "周二".contentEquals(((TextView) feed.findViewById(R.id.tv_toolbar_nickname)).getText());
        });
        assertTrue(list[0].getChildAt(0).isShown());
        assertEquals("周二", ((TextView) feed.findViewById(R.id.tv_toolbar_nickname)).getText().toString());
    }

    private static JianshuApiService api() {
        return HttpClientManager.getApiService();
    }

    private static String firstRowOpens(SubscribeActivity page, Class<?> opens, String idExtra) throws Exception {
        PayFixture.resetClickFilters();
        PayFixture.settle();   // the page's own requests (its rows' updates) end, else their refresh may drop the touch's click
        assertTrue(PayFixture.touch(page.findViewById(R.id.subscribe_root)));
        return PayFixture.nextStarted(opens).getStringExtra(idExtra);
    }
}
