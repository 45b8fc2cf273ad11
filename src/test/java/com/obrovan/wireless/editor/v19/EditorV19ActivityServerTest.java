package com.obrovan.wireless.editor.v19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.wireless.editor.publish.PublishSuccessActivity;
import com.obrovan.wireless.editor.widget.adapter.EditSettingMoreListAdapter;
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory.MENUITEM;
import com.obrovan.wireless.editor.widget.webview.EditorV19WebView;
import com.sybevik.jianshu.core.db.helper.ArticleDraftDaoHelper;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.CommonNote;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jseditor.R;
import com.sybevik.jianshu.ui.user.SelectNoteBookActivity;
import com.obrovan.jshulib.imagepicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The editor's save and publish reach the API server stand-in (the page's JS replies are made through its bridge). */
@RunWith(RobolectricTestRunner.class)
public class EditorV19ActivityServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private EditorV19Activity open() {
        EditorV19Activity editor = Robolectric.buildActivity(EditorV19Activity.class, new Intent().putExtra("launchFlag", 1)).setup().get();
        EditorV19WebView.Bridge page = ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge();
        page.init();
        page.onInput();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void reply(EditorV19Activity editor, String title, String content) {
        EditorV19WebView.Bridge page = ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge();
        page.getTitle(title);
        page.getContent(content);
        page.onGetImageStatus("[\"uploaded\"]", "[]", "[]");
    }

    /** Idles until the server holds the note; with a reply, the page answers each turn (the request for it may come late). */
    private CommonNote waitForNote(String title, boolean shared, EditorV19Activity reply) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (reply != null) reply(reply, title, "<p>正文</p>");
            List<CommonNote> notes = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst();
            for (CommonNote n : notes) if (title.equals(n.title) && n.shared == shared) return n;
        }
        throw new AssertionError("no note " + title);
    }

    @Test
    public void leavingWithChangesSavesTheDraftAsAPrivateNote() throws Exception {
        EditorV19Activity editor = open();
        assertTrue(PayFixture.touch(editor.findViewById(R.id.frame_back)));
        reply(editor, "草稿标题", "<p>草稿正文</p>");
        assertFalse(waitForNote("草稿标题", false, null).shared);
    }

    private static Intent nextStarted(EditorV19Activity editor) throws Exception {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(editor).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void publishingMakesTheNotePublic() throws Exception {
        EditorV19Activity editor = open();
        assertTrue(PayFixture.touch(editor.findViewById(R.id.tv_publish)));
        CommonNote note = waitForNote("公开的文章", true, editor);
        Intent next = nextStarted(editor);
        assertEquals(PublishSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(note.id, next.getLongExtra("note_id", 0));
    }

    @Test
    public void publishingAfterAnAutoSaveOfTheEmptyNoteStillPublishes() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            EditorV19Activity editor = open();
            clock.advanceTimeBy(30, TimeUnit.SECONDS);  // the auto-save tick, while the note is still empty
            shadowOf(Looper.getMainLooper()).idle();
            reply(editor, "", "");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(PayFixture.touch(editor.findViewById(R.id.tv_publish)));
            assertTrue(waitForNote("公开的文章", true, editor).shared);
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    private static List<MENUITEM> moreMenu(EditorV19Activity editor) {
        editor.showMorePopup();
        RecyclerView list = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycle_setting_list);
        return ((EditSettingMoreListAdapter) list.getAdapter()).getAllItems();
    }

    @Test
    public void theMoreMenuOffersDeleteAndPaidPublishByTheNotesState() throws Exception {
        List<MENUITEM> fresh = moreMenu(open());
        assertFalse(fresh.contains(MENUITEM.DELETE));
        assertTrue(fresh.contains(MENUITEM.PUBLISH_PAID));

        CommonNote shared = null;
        for (CommonNote n : HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst()) if (n.shared) shared = n;
        EditorV19Activity editor = Robolectric.buildActivity(EditorV19Activity.class,
                new Intent().putExtra("launchFlag", 2).putExtra("articleId", shared.id)).setup().get();
        ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge().init();
        List<MENUITEM> published = null;
        for (int i = 0; i < 300 && (published == null || !published.contains(MENUITEM.DELETE) || published.contains(MENUITEM.PUBLISH_PAID)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            published = moreMenu(editor);
        }
        assertTrue(published.contains(MENUITEM.DELETE));
        assertFalse(published.contains(MENUITEM.PUBLISH_PAID) || published.contains(MENUITEM.UPDATE_PAID));
    }

    private static String lastScript(Activity editor) {
        ShadowWebView web = shadowOf((EditorV19WebView) editor.findViewById(R.id.editor));
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void aDraftIsKeptInTheAppsDatabaseAndOpensAgainFromTheNoteList() throws Exception {
        ActivityController<EditorV19Activity> controller = Robolectric.buildActivity(EditorV19Activity.class, new Intent().putExtra("launchFlag", 1)).setup();
        EditorV19Activity editor = controller.get();
        EditorV19WebView.Bridge page = ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge();
        page.init();
        List<CommonNote> drafts = ArticleDraftDaoHelper.queryAll();
        for (int i = 0; i < 300 && drafts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            drafts = ArticleDraftDaoHelper.queryAll();
        }
        controller.pause().stop();
        page.getTitle("本地草稿");
        page.getContent("本地正文");
        for (int i = 0; i < 300 && !"本地草稿".equals(drafts.get(0).title); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            drafts = ArticleDraftDaoHelper.queryAll();
        }
        assertEquals(1, drafts.size());
        assertEquals("本地草稿", drafts.get(0).title);

        BusinessBus.post(editor, "editor/launch_for_local_draft", drafts.get(0)._id);
        EditorV19Activity again = Robolectric.buildActivity(EditorV19Activity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditorV19WebView) again.findViewById(R.id.editor)).new Bridge().init();
        for (int i = 0; i < 300 && !"Maleskine.setContent(\"本地正文\");".equals(lastScript(again)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Maleskine.setContent(\"本地正文\");", lastScript(again));
    }

    /** Chooses the notebook of that name in the picker the editor's menu opens, and hands the picker's answer back. */
    private static void pickNotebook(EditorV19Activity editor, String name) throws Exception {
        editor.showMorePopup();
        RecyclerView menu = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycle_setting_list);
        ((EditSettingMoreListAdapter) menu.getAdapter()).getOnSettingItemClickListener().invoke(MENUITEM.SELECT_NOTEBOOK);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectNoteBookActivity.class.getName(), pick.getComponent().getClassName());

        SelectNoteBookActivity picker = Robolectric.buildActivity(SelectNoteBookActivity.class, pick).setup().get();
        ListView list = picker.findViewById(com.obrovan.haruki.R.id.listview);
        for (int i = 0; i < 500 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(list, () -> PayFixture.find(list, name))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));  // the row clicks once shown pressed
        for (int i = 0; i < 500 && !picker.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theNotebookPickedInTheEditorHoldsThePublishedNote() throws Exception {
        long travel = HttpClientManager.getApiService().createNotebook("旅行").blockingFirst().id;
        EditorV19Activity editor = open();
        pickNotebook(editor, "旅行");
        assertTrue(PayFixture.touch(editor.findViewById(R.id.tv_publish)));
        assertEquals(travel, waitForNote("公开的文章", true, editor).notebook_id);
    }

    @Test
    public void theNotebookPickedForAPublishedNoteMovesItThereOnTheServer() throws Exception {
        long travel = HttpClientManager.getApiService().createNotebook("旅行").blockingFirst().id;
        CommonNote shared = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().get(0);
        EditorV19Activity editor = Robolectric.buildActivity(EditorV19Activity.class,
                new Intent().putExtra("launchFlag", 2).putExtra("articleId", shared.id)).setup().get();
        ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge().init();
        shadowOf(Looper.getMainLooper()).idle();
        pickNotebook(editor, "旅行");
        long book = 0;
        for (CommonNote n : HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst()) if (n.id == shared.id) book = n.notebook_id;
        assertEquals(travel, book);
    }

    @Test
    public void pickedImagesAreUploadedTheirUrlsHandedToThePageAndTheTipsCountThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorV19Activity editor = open();
        assertTrue(PayFixture.touch(editor.findViewById(R.id.img_insert_image_on_richtext)));
        PayFixture.idleUntil(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getWidth() > 0);
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)));
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEntity image = new ImageEntity();
        image.data = photo.getAbsolutePath();
        ImageEntity gone = new ImageEntity();
        gone.data = new File(photo.getParentFile(), "gone.png").getAbsolutePath();
        ArrayList<ImageEntity> picked = new ArrayList<>();
        picked.add(image);
        picked.add(gone);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("resultImageList", picked));

        String script = "";
        // each upload answers from its own thread: the missing file's failure may come after the photo's placeholder
        for (int i = 0; i < 500 && !(script.startsWith("ZSSEditor.updateUploadingImagePlaceholder(") && PayFixture.find(editor.getWindow().getDecorView(), "1张图片上传失败") != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            if (!script.startsWith("ZSSEditor.updateUploadingImagePlaceholder(")) script = lastScript(editor);
        }
        assertTrue(script, script.matches("ZSSEditor\\.updateUploadingImagePlaceholder\\(\"[^\"]+\",\"file:.*qiniu-stand-in.*upload_images_\\d+-\\w+\\.png\",.*"));
        assertEquals("正在上传图片 1/2", ((TextView) editor.findViewById(R.id.success_text_view)).getText().toString());
        assertEquals("1张图片上传失败", ((TextView) editor.findViewById(R.id.fail_text_view)).getText().toString());
    }

    @Test
    public void publishingWaitsWhileAnImageFailedToUpload() throws Exception {
        EditorV19Activity editor = open();
        assertTrue(PayFixture.touch(editor.findViewById(R.id.tv_publish)));
        EditorV19WebView.Bridge page = ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge();
        String prompt = editor.getString(R.string.has_img_not_all_uploaded__prompt);
        for (int i = 0; i < 300 && !prompt.equals(ShadowToast.getTextOfLatestToast()); i++) {
            page.getTitle("有图的文章");
            page.getContent("<p>正文</p>");
            page.onGetImageStatus("[]", "[]", "[\"img1\"]");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(prompt, ShadowToast.getTextOfLatestToast());
        for (CommonNote n : HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst()) assertFalse("有图的文章".equals(n.title));
    }

    @Test
    public void leavingANewNoteWithEverythingDeletedKeepsNoDraftAnywhere() throws Exception {
        int onServer = HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().size();
        EditorV19Activity editor = open();
        for (int i = 0; i < 300 && ArticleDraftDaoHelper.queryAll().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(PayFixture.touch(editor.findViewById(R.id.frame_back)));
        reply(editor, "", " ");
        for (int i = 0; i < 300 && !ArticleDraftDaoHelper.queryAll().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ArticleDraftDaoHelper.queryAll().isEmpty());
        assertTrue(editor.isFinishing());
        assertEquals(onServer, HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst().size());
    }

    @Test
    public void updatingAPublicNoteKeepsItPublicUnderTheNewTitle() throws Exception {
        CommonNote shared = null;
        for (CommonNote n : HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst()) if (n.shared) shared = n;
        EditorV19Activity editor = Robolectric.buildActivity(EditorV19Activity.class,
                new Intent().putExtra("launchFlag", 2).putExtra("articleId", shared.id)).setup().get();
        ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge().init();
        for (int i = 0; i < 300 && !String.valueOf(lastScript(editor)).startsWith("Maleskine.setContent("); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        reply(editor, shared.title, "<p>正文</p>");
        assertTrue(PayFixture.touch(editor.findViewById(R.id.tv_publish)));
        assertEquals(shared.id, waitForNote("改过的标题", true, editor).id);
    }

    @Test
    public void aPublishTheServerRefusesShowsItsReasonAndKeepsTheEditorOpen() throws Exception {
        long travel = HttpClientManager.getApiService().createNotebook("旅行").blockingFirst().id;
        EditorV19Activity editor = open();
        pickNotebook(editor, "旅行");
        HttpClientManager.getApiService().deleteNotebook(String.valueOf(travel)).blockingFirst();
        assertTrue(PayFixture.touch(editor.findViewById(R.id.tv_publish)));
        for (int i = 0; i < 300 && !"不存在".equals(ShadowToast.getTextOfLatestToast()); i++) {
            reply(editor, "发不出去的文章", "<p>正文</p>");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        for (CommonNote n : HttpClientManager.getApiService().getWriteNotes(true, false, 1, 15, null).blockingFirst()) assertFalse("发不出去的文章".equals(n.title));
    }

    @Test
    public void openingANoteTheServerNoLongerHasClosesTheEditorWithAMessage() throws Exception {
        EditorV19Activity editor = Robolectric.buildActivity(EditorV19Activity.class,
                new Intent().putExtra("launchFlag", 2).putExtra("articleId", 999999L)).setup().get();
        ((EditorV19WebView) editor.findViewById(R.id.editor)).new Bridge().init();
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.get_edit_content_fail), ShadowToast.getTextOfLatestToast());
    }
}
