package com.sybevik.jianshu.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Notebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pingplusplus.android.PaymentActivity;
import com.sybevik.jianshu.jspay.manager.PayManager;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import apiserver.ApiServer;

/** The novel screen loads its book and the book's chapters from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NovelMainActivityServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = com.sybevik.jianshu.jspay.PayFixture.started();
    }

    @After
    public void tearDown() {
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        com.sybevik.jianshu.audio.manager.AudioPlayManager.Companion.getInstance().destroyService();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private static boolean idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    private static NovelMainActivity open() {
        // the seed's notebook "读书笔记" (id 4) with its two shared notes
        Notebook notebook = new Notebook();
        notebook.id = 4;
        notebook.setNotebook_id("4");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NovelMainActivity.startNovel(host, notebook, "test");
        android.content.Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(NovelMainActivity.class, started).setup().get();
    }

    @Test
    public void theBookAndItsChaptersShow() throws Exception {
        final NovelMainActivity activity = open();

        final TextView title = activity.findViewById(R.id.content_title);
        assertTrue(idleUntil(() -> "读书笔记".equals(title.getText().toString())));

        final RecyclerView chapters = activity.findViewById(R.id.catelog_recycler);
        assertTrue(idleUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() >= 2
                && chapters.getChildCount() >= 3 && chapters.getChildAt(2).isShown())); // the page's own layout: the header and both rows
        assertEquals("春日读书记|城南旧事|", chapterTitles(activity));
    }

    @Test
    public void aChapterTapOpensTheChapterPageWithItsContent() throws Exception {
        NovelMainActivity activity = open();
        final RecyclerView chapters = activity.findViewById(R.id.catelog_recycler);
        assertTrue(idleUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() >= 2 && chapters.getChildCount() >= 3));
        scrollToChapters(activity);
        android.view.View row = null;
        for (int i = 0; i < chapters.getChildCount() && row == null; i++) {
            TextView t = chapters.getChildAt(i).findViewById(R.id.normal_chapter_title);
            if (t != null && "城南旧事".contentEquals(t.getText())) row = chapters.getChildAt(i).findViewById(R.id.normal_chapter_root);
        }
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertTrue(PayFixture.touch(row));

        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        final com.obrovan.wireless.articleV2.X5ArticleDetailActivity page =
                Robolectric.buildActivity(com.obrovan.wireless.articleV2.X5ArticleDetailActivity.class, started).setup().get();
        assertTrue(idleUntil(() -> page.getArticleData() != null));
        assertEquals("城南旧事", page.getArticleData().getTitle());
        assertTrue(page.getArticleData().getMobileContent().contains("胡同和槐花"));

        android.view.View list = page.findViewById(R.id.iv_toolbar_chapterlist);   // 目录
        assertTrue(idleUntil(() -> list.getWidth() > 0));
        assertTrue(PayFixture.touch(list));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof com.sybevik.jianshu.novel.widget.ChapterListWindow);
        android.view.View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(idleUntil(() -> window.findViewById(R.id.normal_chapter_root) != null && window.findViewById(R.id.normal_chapter_root).getHeight() > 0));
    }

    @Test
    public void theOrderSwitchReversesTheChaptersAndTheBookKeepsIt() throws Exception {
        NovelMainActivity activity = open();
        assertTrue(idleUntil(() -> "春日读书记|城南旧事|".equals(chapterTitles(activity))));
        // the laid-out list asks for its next page, and the switch is tapped once that page has come
        assertTrue(idleUntil(() -> !chapterTitles(activity).isEmpty() && activity.findViewById(R.id.text_end_tag) != null)); // that page came (empty): the list's end shows
        android.view.View order = ((RecyclerView) activity.findViewById(R.id.catelog_recycler)).getChildAt(0).findViewById(R.id.header_switch_order);
        assertTrue(order.getWidth() > 0 && "排序".contentEquals(((TextView) order).getText()));
        scrollToChapters(activity);
        assertTrue(PayFixture.touch(order));
        assertTrue(idleUntil(() -> "城南旧事|春日读书记|".equals(chapterTitles(activity))));

        NovelMainActivity again = open();
        assertTrue(idleUntil(() -> "城南旧事|春日读书记|".equals(chapterTitles(again))));
    }

    /** The switch tapped again while the reversed chapters still load puts the book's own order back. */
    @Test
    public void theOrderSwitchTappedAgainWhileTheChaptersLoadPutsThemBack() throws Exception {
        NovelMainActivity activity = open();
        assertTrue(idleUntil(() -> "春日读书记|城南旧事|".equals(chapterTitles(activity))));
        scrollToChapters(activity);
        android.view.View order = ((RecyclerView) activity.findViewById(R.id.catelog_recycler)).getChildAt(0).findViewById(R.id.header_switch_order);
        synchronized (server) {  // the server answers the reversed chapters only after the second tap
            assertTrue(PayFixture.touch(order));
            PayFixture.resetClickFilters();
            assertTrue(PayFixture.touch(order));
        }
        PayFixture.settle();
        assertEquals("春日读书记|城南旧事|", chapterTitles(activity));
    }

    /** 周二's ⋯ menu on his serial: 编辑 and 章节排序 list every chapter; his second, dragged to the top and saved with 确定, leads the book. */
    @Test
    public void theOwnerSavesTheChapterOrderFromTheMenu() throws Exception {
        PayFixture.signIn("13800000002", "password2");
        NovelMainActivity activity = open();
        assertTrue(idleUntil(() -> activity.findViewById(R.id.action_more) != null && activity.findViewById(R.id.action_more).getWidth() > 0));
        assertTrue(PayFixture.touch(activity.findViewById(R.id.action_more)));
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(idleUntil(() -> menu.findViewById(R.id.menu_edit).getHeight() > 0));
        assertEquals("编辑", ((TextView) menu.findViewById(R.id.menu_edit)).getText().toString());
        assertTrue(PayFixture.touch(menu.findViewById(R.id.menu_edit)));
        NovelAuthorEditActivity edit = Robolectric.buildActivity(NovelAuthorEditActivity.class, PayFixture.nextStarted(NovelAuthorEditActivity.class)).setup().get();
        assertTrue(idleUntil(() -> edit.findViewById(R.id.rootview_modify) != null && edit.findViewById(R.id.rootview_modify).getHeight() > 0));
        assertEquals("章节排序", ((TextView) edit.findViewById(R.id.rootview_modify)).getText().toString());
        assertTrue(PayFixture.touch(edit.findViewById(R.id.rootview_modify)));
        NovelEditChapterModifyActivity order = Robolectric.buildActivity(NovelEditChapterModifyActivity.class,
                PayFixture.nextStarted(NovelEditChapterModifyActivity.class)).setup().get();
        RecyclerView rows = order.findViewById(R.id.novel_chapter_modify_recycle);
        assertTrue(idleUntil(() -> "春日读书记|城南旧事|".equals(PayFixture.texts(rows)))); // every chapter, in the book's order
        android.view.View row = rows.getChildAt(2), handle = row.findViewById(R.id.novel_setting_normal_drag); // 城南旧事, dragged by its handle above 春日读书记
        PayFixture.dragUp(rows, handle.getLeft() + handle.getWidth() / 2f, row.getTop() + handle.getTop() + handle.getHeight() / 2f, row.getHeight() + 20);
        assertEquals("城南旧事|春日读书记|", PayFixture.texts(rows));
        assertTrue(PayFixture.touch(order.findViewById(R.id.toolbar_add)));
        assertTrue(idleUntil(order::isFinishing));

        NovelMainActivity again = open();
        assertTrue(idleUntil(() -> "城南旧事|春日读书记|".equals(chapterTitles(again))));
    }

    /** The chapter titles the page's own layout shows. */
    private static String chapterTitles(NovelMainActivity activity) {
        RecyclerView chapters = activity.findViewById(R.id.catelog_recycler);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < chapters.getChildCount(); i++) {
            TextView t = chapters.getChildAt(i).findViewById(R.id.normal_chapter_title);
            if (t != null && t.isShown()) shown.append(t.getText()).append('|');
        }
        return shown.toString();
    }

    /**
     * Once the list's next page came (its end shows; the list redraws its rows then, which drops a tap in flight), drags
     * the book's page up by its header as a user does, so the list's header and rows come above the bottom bar.
     */
    private static void scrollToChapters(NovelMainActivity activity) throws Exception {
        android.view.View page = activity.findViewById(R.id.nested_linear);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.text_end_tag) != null && activity.findViewById(R.id.text_end_tag).isShown()));
        PayFixture.dragUp(page, page.getWidth() / 2f, page.getHeight() - 10, 300);
    }

    @Test
    public void aChaptersRecordingPlaysFromItsRow() throws Exception {
        com.sybevik.jsmedia.audio.service.AudioService service = bindThePlayer();
        NovelMainActivity activity = open();
        final RecyclerView chapters = activity.findViewById(R.id.catelog_recycler);
        assertTrue(idleUntil(() -> "春日读书记|城南旧事|".equals(chapterTitles(activity))));
        scrollToChapters(activity);
        for (int i = 0; i < chapters.getChildCount(); i++) {
            TextView t = chapters.getChildAt(i).findViewById(R.id.normal_chapter_title);
            if (t != null && "城南旧事".contentEquals(t.getText())) assertTrue(PayFixture.touch(chapters.getChildAt(i).findViewById(R.id.normal_playview)));
        }
        assertTrue(idleUntil(() -> service.getCurrentPlayStatus() == com.sybevik.jsmedia.audio.service.AudioService.PLAY_STATUS_START));
        assertEquals("城南旧事", com.sybevik.jianshu.audio.manager.AudioPlayManager.Companion.getInstance().getCurrentPlayAudio().getTitle());
    }

    /** Robolectric's player plays what it is told about, and binding reaches the service the manifest names. */
    private static com.sybevik.jsmedia.audio.service.AudioService bindThePlayer() {
        long id = HttpClientManager.getApiService().getBookNoteAudios(4).blockingFirst().get(0).id;
        String url = HttpClientManager.getApiService().getNoteAudioSignedUrl(id).blockingFirst().getUrl();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                RuntimeEnvironment.getApplication(), android.net.Uri.parse(url)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(125000, 0));
        com.sybevik.jsmedia.audio.service.AudioService service =
                Robolectric.buildService(com.sybevik.jsmedia.audio.service.AudioService.class).create().get();
        android.content.Intent bind = new android.content.Intent(RuntimeEnvironment.getApplication(), com.sybevik.jsmedia.audio.service.AudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.sybevik.jsmedia.audio.service.AudioService.class), service.onBind(bind));
        return service;
    }

    @Test
    public void aPaymentTheStandInCancelsLeavesTheBookUnpaid() throws Exception {
        NovelMainActivity activity = open();
        PayManager.startPaymentActivity(activity, "{\"id\":\"ch_1\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReadersTabShowsTheBooksComments() throws Exception {
        PayFixture.signIn("13800000001", "password1");
        java.util.Map<String, Object> comment = new java.util.HashMap<>();
        comment.put("content", "等更新");
        HttpClientManager.getApiService().postBookComment("4", comment, new java.util.ArrayList<String>()).blockingFirst();
        UserSessionManager.getInstance().clearCurrentUser();

        NovelMainActivity activity = open();
        scrollToChapters(activity);
        assertTrue(PayFixture.touch(PayFixture.find(activity.findViewById(R.id.tb_user), "简友说")));
        final RecyclerView comments = activity.findViewById(R.id.interaction_recycler);
        assertTrue(idleUntil(() -> comments.getAdapter() != null
                && ((com.obrovan.jshulib.widget.comment.BaseCommentListAdapter) comments.getAdapter()).isCommentListEmpty() == false
                && comments.getChildCount() > 0));
        assertTrue(shows(comments, "等更新"));
    }

    /** A book without comments shows the readers' tab's empty picture; once comments are added and the tab reloads, they show without it. */
    @Test
    public void theReadersTabDropsItsEmptyPictureWhenCommentsCome() throws Exception {
        NovelMainActivity activity = open();
        scrollToChapters(activity);
        assertTrue(PayFixture.touch(PayFixture.find(activity.findViewById(R.id.tb_user), "简友说")));
        final android.view.View empty = activity.findViewById(R.id.interation_emptyview);
        assertTrue(idleUntil(() -> empty.getVisibility() == android.view.View.VISIBLE));

        PayFixture.signIn("13800000001", "password1");
        com.sybevik.jianshu.core.http.models.ArticleComment added = null;
        for (int i = 1; i <= 10; i++) {  // more than the tab shows at once, so it asks for no next page yet
            java.util.Map<String, Object> comment = new java.util.HashMap<>();
            comment.put("content", "等更新" + i);
            added = HttpClientManager.getApiService().postBookComment("4", comment, new java.util.ArrayList<String>()).blockingFirst();
        }
        // what the comment page posts after a comment is added
        jianshu.foundation.event.EventBus.getInstance().post(new com.obrovan.jshulib.rxbus.events.RxBusPostBookCommentEvent(
                com.obrovan.jshulib.rxbus.events.RxBusPostBookCommentEvent.ACTION_ADD, added));
        final RecyclerView comments = activity.findViewById(R.id.interaction_recycler);
        assertTrue(idleUntil(() -> shows(comments, "等更新")));
        PayFixture.settle();
        assertEquals(android.view.View.GONE, empty.getVisibility());
    }

    private static boolean shows(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
