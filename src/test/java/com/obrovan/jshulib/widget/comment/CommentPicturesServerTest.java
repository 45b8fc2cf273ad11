package com.obrovan.jshulib.widget.comment;

import static com.sybevik.jianshu.jspay.PayFixture.idleUntil;
import static com.sybevik.jianshu.jspay.PayFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.obrovan.haruki.R;
import com.obrovan.jshulib.comment.activity.CommentDialogActivity;
import com.obrovan.jshulib.imgrelative.PreviewAvatarActivity;
import com.obrovan.jshulib.imagepicker.ImagePickerActivity;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.obrovan.wireless.post.activity.PostDetailActivity;
import com.obrovan.wireless.post.activity.PostEditorActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

/**
 * From the launcher, signed in as 林一: the comment box of the home page's first recommended note. Pictures may be added by
 * a member (the test's own call makes him one): they upload, a picked one's centre opens its preview and its ✕ removes it,
 * a refused upload is retried from the tile's 重新上传, and the sent comment shows those kept; a non-member gets the
 * membership dialog. An island post's pictures are picked the same way and show on the post.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPicturesServerTest {

    private ApiServer server;
    private X5ArticleDetailActivity article;
    private ShadowActivity.IntentForResult asked;

    @After
    public void tearDown() throws Exception {
        f.j.a.c.k.refuseNext = false;
        f.j.a.c.k.hold.countDown();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) ShadowView.setUseRealDrawTraversals(false);   // for the next test, even after a failure
        PayFixture.stop(server);
    }

    /** The home page's first recommended note opened from the launcher, and its comment box, with the box's picture button touched. */
    private CommentDialogActivity commentBoxPictureTouched(boolean member) throws Exception {
        server = PayFixture.signedIn();
        if (member) PayFixture.insert(server, "memberships", "user_id", UserSessionManager.getInstance().getCurrentUserId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        RecyclerView feed = main.findViewById(R.id.ll_flow_root).findViewById(R.id.recyclerView);
        idleUntil(() -> feed.getChildCount() > 0);
        assertTrue(touch(feed.getChildAt(0)));
        article = Robolectric.buildActivity(X5ArticleDetailActivity.class, PayFixture.nextStarted(X5ArticleDetailActivity.class)).setup().get();
        idleUntil(() -> article.getArticleData() != null);
        assertTrue(touch(article.findViewById(R.id.tv_write_comment)));
        asked = shadowOf(article).getNextStartedActivityForResult();
        CommentDialogActivity box = Robolectric.buildActivity(CommentDialogActivity.class, asked.intent).setup().get();
        Thread.sleep(500);  // the box's buttons ignore a tap within 500 ms (of the clock) of the last one
        assertTrue(touch(box.findViewById(R.id.iv_choose_pic)));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return box;
    }

    /** Agrees to the photo-permission note and picks that many new pictures in the picker it opens. */
    private static void pick(Activity screen, int count) throws Exception {
        assertTrue(touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<ImageEntity> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageEntity image = new ImageEntity();
            image.data = photo.getAbsolutePath();
            image.selectedIndex = i;
            picked.add(image);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("resultImageList", picked));
    }

    @Test
    public void aMembersCommentCarriesTwoPicturesThatShowOnIt() throws Exception {
        CommentDialogActivity box = commentBoxPictureTouched(true);
        pick(box, 3);
        RecyclerView tiles = box.findViewById(R.id.pic_list);
        idleUntil(() -> tiles.getChildCount() == 3 && uploaded(tiles, 3));
        assertTrue(uploaded(tiles, 3));
        previewFirstAndDropThird(tiles);
        Thread.sleep(500);
        assertTrue(touch(box.findViewById(R.id.text_comment_send)));
        shadowOf(article).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(box).getResultIntent());

        assertTrue(touch(article.findViewById(R.id.tv_comment)));  // down to the comments
        idleUntil(() -> article.articleContentList.findViewById(R.id.item_comment_pic_list) != null
                && ((RecyclerView) article.articleContentList.findViewById(R.id.item_comment_pic_list)).getChildCount() == 2);
        RecyclerView shown = article.articleContentList.findViewById(R.id.item_comment_pic_list);
        assertTrue(shown.isShown());
        assertEquals(2, shown.getChildCount());
    }

    @Test
    public void aNonMemberGetsTheMembershipDialogAndNoPicker() throws Exception {
        CommentDialogActivity box = commentBoxPictureTouched(false);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(PayFixture.texts(shown.getWindow().getDecorView()), PayFixture.texts(shown.getWindow().getDecorView()).contains("评论发图，目前仅针对云笺会员"));
        for (Intent started; (started = shadowOf(box).getNextStartedActivity()) != null; ) {
            assertNotEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aRefusedUploadIsRetriedFromTheTilesReupload() throws Exception {
        CommentDialogActivity box = commentBoxPictureTouched(true);
        f.j.a.c.k.refuseNext = true;
        pick(box, 2);
        RecyclerView tiles = box.findViewById(R.id.pic_list);
        idleUntil(() -> tiles.getChildCount() == 2 && reloadShown(tiles) != null);
        View reload = reloadShown(tiles);
        CommonUploadPicView tile = (CommonUploadPicView) reload.getParent().getParent();
        View picture = tile.findViewById(R.id.img_base);
        int[] at = new int[2], on = new int[2];
        reload.getLocationInWindow(at);
        picture.getLocationInWindow(on);
        assertTrue(at[1] >= on[1] && at[1] + reload.getHeight() <= on[1] + picture.getHeight());   // 重新上传 lies on the picture
        View spinner = tile.findViewById(R.id.loading_progress);
        assertFalse(spinner.isShown());   // refused: no spinner
        f.j.a.c.k.hold = new CountDownLatch(1);   // the retried upload stays pending until counted down
        assertTrue(touch(reload));
        idleUntil(() -> spinner.isShown() && spinner.getHeight() > 0);
        assertTrue(spinner.isShown() && spinner.getHeight() > 0 && !reload.isShown());
        f.j.a.c.k.hold.countDown();
        idleUntil(() -> tile.getMItemData().hasUploaded);
        assertTrue(tile.getMItemData().hasUploaded);
        assertFalse(reload.isShown() || spinner.isShown());
    }

    /** 林一, a member of 读书岛, writes a post there from the home page's 小岛 tab with three pictures, drops one, and the post shows the two kept. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIslandPostCarriesTwoPicturesThatShowOnIt() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);   // the host draws its frames, as a screen does: the pager slides to 小岛's page
        server = PayFixture.signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        TabLayout tabs = main.findViewById(R.id.tl_homepage_tab);
        assertTrue(touch(tabs.getTabAt(2).view));  // 小岛
        idleUntil(() -> main.findViewById(R.id.tv_topic_ttile) != null && main.findViewById(R.id.tv_topic_ttile).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(touch((View) main.findViewById(R.id.tv_topic_ttile).getParent()));  // the square's notice of 读书岛
        Activity island = Robolectric.buildActivity(GroupMainPageActivity.class, PayFixture.nextStarted(GroupMainPageActivity.class)).setup().get();
        idleUntil(() -> "读书岛".contentEquals(((TextView) island.findViewById(R.id.toolbar_title)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(touch(island.findViewById(R.id.group_write_post)));
        PostEditorActivity editor = Robolectric.buildActivity(PostEditorActivity.class, PayFixture.nextStarted(PostEditorActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.edit_content)).setText("岛上的两张照片");
        RecyclerView tiles = editor.findViewById(R.id.recycle_content_pic);
        idleUntil(() -> tiles.getChildCount() == 1);
        assertTrue(touch(tiles.getChildAt(0)));  // +
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        pick(editor, 3);
        idleUntil(() -> tiles.getChildCount() == 4 && uploaded(tiles, 3));
        assertTrue(uploaded(tiles, 3));
        previewFirstAndDropThird(tiles);
        assertTrue(touch(((ViewGroup) editor.findViewById(R.id.linear_menu_container)).getChildAt(0)));  // 发布

        Activity post = Robolectric.buildActivity(PostDetailActivity.class, PayFixture.nextStarted(PostDetailActivity.class)).setup().get();
        idleUntil(() -> post.findViewById(R.id.post_imgs) != null && ((RecyclerView) post.findViewById(R.id.post_imgs)).getChildCount() == 2);
        RecyclerView shown = post.findViewById(R.id.post_imgs);
        assertTrue(shown.isShown());
        assertEquals(2, shown.getChildCount());
    }

    /** Each of the first pictures has uploaded and shows no spinner; each uploads on its own, so a later one may be done before an earlier one. */
    private static boolean uploaded(RecyclerView tiles, int pictures) {
        for (int i = 0; i < pictures; i++) {
            CommonUploadPicView tile = (CommonUploadPicView) tiles.getChildAt(i);
            if (!tile.getMItemData().hasUploaded || tile.findViewById(R.id.loading_progress).isShown()) return false;
        }
        return true;
    }

    /** The first picture touched at its centre opens its preview and stays; the third's ✕ removes the third. */
    private static void previewFirstAndDropThird(RecyclerView tiles) throws Exception {
        int shown = tiles.getChildCount();
        assertTrue(touch(tiles.getChildAt(0).findViewById(R.id.img_base)));
        assertNotNull(PayFixture.nextStarted(PreviewAvatarActivity.class));
        assertEquals(shown, tiles.getChildCount());
        assertTrue(touch(tiles.getChildAt(2).findViewById(R.id.close_root)));
        idleUntil(() -> tiles.getChildCount() == shown - 1);
        assertEquals(shown - 1, tiles.getChildCount());
    }

    private static View reloadShown(RecyclerView tiles) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View reload = tiles.getChildAt(i).findViewById(R.id.reload_root);
            if (reload.isShown()) return reload;
        }
        return null;
    }
}
