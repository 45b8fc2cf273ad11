package com.sybevik.jianshu.ui.user.userinfo;

import static com.sybevik.jianshu.jspay.PayFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.obrovan.haruki.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.collection.MineCollectionAndNotebookActivity;
import com.sybevik.jianshu.ui.user.collection.UserCollectionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** A user page shows the user's name from the server, and its articles tab counts and lists the user's notes. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @After
    public void drawNoFrames() {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) ShadowView.setUseRealDrawTraversals(false);   // for the next test, even after a failure
    }

    @Test
    public void showsNameAndNotes() throws Exception {
        ApiServer server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        View root = activity.getWindow().getDecorView();
        TextView title = activity.findViewById(R.id.toolbar_title);
        idleUntil(() -> "周二".equals(title.getText().toString()));
        assertEquals("周二", title.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout_user);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText() != null && tabs.getTabAt(i).getText().toString().contains("文章")) tabs.getTabAt(i).select();
        }
        idleUntil(() -> find(root, "2篇文章") != null);
        assertNotNull(find(root, "2篇文章"));
        ViewPager pager = activity.findViewById(R.id.viewpager_container);
        idleUntil(() -> find(pager, "城南旧事") != null);
        assertNotNull(find(pager, "城南旧事"));
        TextView note = find(pager, "城南旧事");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page comes to rest
        note.requestRectangleOnScreen(new Rect(0, 0, note.getWidth(), note.getHeight()), true); // the user scrolls down to it
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(note) && PayFixture.nextStarted(X5ArticleDetailActivity.class) != null); // a tap on the note's row opens it
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    /** 林一 opens 周二's page from 周二's note (his 动态 and 发私信 show), blocks him from the page's menu and unblocks him: the server's message shows and the menu flips. */
    @Test
    public void blockAndUnblockFromTheMenu() throws Exception {
        ApiServer server = PayFixture.signedIn();
        PayFixture.openNote(PayFixture.firstNoteId()).findViewById(R.id.tv_toolbar_nickname).performClick();
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, PayFixture.nextStarted(UserCenterActivity.class)).setup().get();
        TextView title = page.findViewById(R.id.toolbar_title);
        idleUntil(() -> "周二".equals(title.getText().toString()));
        RecyclerView timeline = page.findViewById(R.id.recycler_timeline); // 动态, the first tab: his entries
        idleUntil(() -> timeline.getChildCount() == 3);
        assertTrue(timeline.getHeight() > 0 && timeline.getChildCount() == 3 && "发私信".contentEquals(((TextView) page.findViewById(R.id.tv_send_msg)).getText())
                && !page.findViewById(R.id.tv_change_cover).isShown());   // 更换背景图 is his own page's

        tap(menu(page), "加入黑名单");
        View block = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> block.getWidth() > 0);
        assertTrue(PayFixture.touch(block));
        idleUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
        tap(menu(page), "解除黑名单");
        idleUntil(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        assertTrue(PayFixture.texts(menu(page)).contains("加入黑名单|"));
        PayFixture.stop(server);
    }

    /** On 林一's own page (his intro; 编辑资料 with its word; 更换背景图 offers its picker), 更多 labels its rows, counts the islands he is in (he founded 读书岛) and the posts he liked, and its 专题 opens his collections. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreTabCountsIslandsAndLikedPosts() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to a touched tab's page
        ApiServer server = PayFixture.signedIn();
        GroupApiService islands = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        islands.requestLikePost(islands.requestForPost("dushu", null, null, Map.of("title", "共读")).blockingFirst().getSlug(), "like").blockingFirst();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenterActivity.start(host, "1");
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, PayFixture.nextStarted(UserCenterActivity.class)).setup().get();
        TabLayout tabs = page.findViewById(R.id.tablayout_user);
        idleUntil(() -> tabs.getTabCount() == 4);
        assertEquals("写日记的人", ((TextView) page.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue("编辑资料".contentEquals(((TextView) page.findViewById(R.id.tv_edit_profile)).getText()));
        View changeCover = page.findViewById(R.id.tv_change_cover);   // below the cover: scrolled to, as a user would
        changeCover.requestRectangleOnScreen(new Rect(0, 0, changeCover.getWidth(), changeCover.getHeight()), true);
        assertTrue(PayFixture.touch(changeCover) && ShadowDialog.getLatestDialog().isShowing()
                && PayFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("更换背景图|"));
        tabs.getTabAt(3).select();
        idleUntil(() -> page.findViewById(R.id.item_manager_and_joined_posts) != null);

        assertTrue(PayFixture.texts(page.findViewById(R.id.item_liked_note)).startsWith("喜欢的文章|")
                && PayFixture.texts(page.findViewById(R.id.item_following_notebook_collection)).startsWith("关注的专题/文集/连载|"));
        assertEquals("赞过的帖子|1|", PayFixture.texts(page.findViewById(R.id.item_like_posts)));
        assertEquals("我加入的小岛|1|", PayFixture.texts(page.findViewById(R.id.item_manager_and_joined_posts)));
        View collections = page.findViewById(R.id.text_tab_collection);   // 专题, its count: scrolled to once the page has slid in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        collections.requestRectangleOnScreen(new Rect(0, 0, collections.getWidth(), collections.getHeight()), true);
        assertTrue(PayFixture.touch(collections) && PayFixture.nextStarted(MineCollectionAndNotebookActivity.class) != null);
        PayFixture.stop(server);
    }

    /** 林一 opens 周二's page: 更多's 专题 counts the collection 周二 owns, and opens his collections under that count. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherUsersMoreTabCountsHisCollections() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to a touched tab's page
        ApiServer server = PayFixture.signedIn();
        touchCollectionsOnMoreTab("zhou2", "1");
        Activity his = Robolectric.buildActivity(UserCollectionsActivity.class, PayFixture.nextStarted(UserCollectionsActivity.class)).setup().get();
        assertEquals("专题(1)", ((TextView) his.findViewById(R.id.toolbar_tv)).getText().toString());
        PayFixture.stop(server);
    }

    /** 周二 makes 林一 an editor of his 读书; she owns 日记: her own page's 专题 counts both and opens a list of both. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownCollectionsHoldEditedOnes() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to a touched tab's page
        ApiServer server = PayFixture.started();
        PayFixture.signIn("13800000002", "password2");
        HttpClientManager.getApiService().addCollectionEditor("reading", "lin1").blockingFirst();
        PayFixture.signIn("13800000001", "password1");
        PayFixture.insert(server, "collections", "owner_id", 1L, "title", "日记", "slug", "diary", "description", "",
                "image", "", "audit_contribute", false);
        touchCollectionsOnMoreTab("1", "2");
        MineCollectionAndNotebookActivity mine = Robolectric.buildActivity(MineCollectionAndNotebookActivity.class, PayFixture.nextStarted(MineCollectionAndNotebookActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((TabLayout) mine.findViewById(R.id.tabLayout)).getTabAt(1).view));   // 专题
        RecyclerView list = mine.getMAdapter().getMMineCollectionFragment().getView().findViewById(R.id.recyclerView);
        idleUntil(() -> find(list, "读书") != null);
        assertTrue(find(list, "日记") != null && find(list, "读书") != null);
        PayFixture.stop(server);
    }

    /** Opens the user's page, drags it up to its tabs, touches 更多, reads 专题's count and touches 专题. */
    private static void touchCollectionsOnMoreTab(String user, String count) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenterActivity.start(host, user);
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, PayFixture.nextStarted(UserCenterActivity.class)).setup().get();
        TabLayout tabs = page.findViewById(R.id.tablayout_user);
        idleUntil(() -> tabs.getTabCount() == 4);
        View root = page.getWindow().getDecorView();   // the tabs lie below the window: the user drags the page up
        PayFixture.dragUp(root, root.getWidth() / 2f, root.getHeight() * 3 / 4f, root.getHeight() / 2f);
        assertTrue(PayFixture.touch(tabs.getTabAt(3).view));   // 更多
        idleUntil(() -> page.findViewById(R.id.text_tab_collection) != null);
        TextView collections = page.findViewById(R.id.text_tab_collection);
        assertEquals(count + "\n专题", collections.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        collections.requestRectangleOnScreen(new Rect(0, 0, collections.getWidth(), collections.getHeight()), true);
        assertTrue(PayFixture.touch(collections));
    }

    /** The page's menu, opened from its more button (half a second after the last tap, which the page would take for a double tap). */
    private static ListView menu(UserCenterActivity page) throws InterruptedException {
        Thread.sleep(500);
        View more = page.findViewById(R.id.iv_toolbar_nav);
        assertTrue(more.getHeight() > 0);   // the button shows its icon
        more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()), true);   // the page scrolls back up to it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PayFixture.touch(more));
        return (ListView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tap(ListView menu, String text) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (PayFixture.texts(menu.getChildAt(i)).equals(text + "|")) {
                assertTrue(PayFixture.touch(menu.getChildAt(i)));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));   // the list shows the row pressed, then clicks it
                return;
            }
        }
        throw new AssertionError(PayFixture.texts(menu));
    }


    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
