package com.obrovan.wireless.group.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.jshulib.imgrelative.PreviewAvatarActivity;
import com.obrovan.jshulib.widget.comment.CommonUploadPicView;
import com.obrovan.wireless.group.main.widget.GroupApplicationTypeSelectionDialog;
import com.obrovan.wireless.group.report.GroupArrangePeopleHandleReportingActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.GroupApiService;
import com.sybevik.jianshu.core.http.models.group.GroupMemberInfoModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.jspay.widget.TextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** 林一 founded 读书岛, where 周二 is a member with a post: its member list, its managing screens, and applying for an island. */
@RunWith(RobolectricTestRunner.class)
public class IslandManageServerTest {

    private ApiServer server;
    private GroupApiService service;
    private Activity host;
    private String post;
    private long island;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
        service = HttpClientManager.getDefaultRetrofit().create(GroupApiService.class);
        signIn("13800000002", "password2");
        service.requestJoinGroup("dushu").blockingFirst();
        post = service.requestForPost("dushu", null, null, Map.of("title", "周二的帖子")).blockingFirst().getSlug();
        signIn("13800000001", "password1");
        island = service.requestGroupMainPage("dushu").blockingFirst().getId();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        f.j.a.c.k.refuseNext = false;
        PayFixture.stop(server);
    }

    @Test
    public void membersAreListedFromTheIslandPage() throws Exception {
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        Activity page = next(host, GroupMainPageActivity.class);
        TextView members = page.findViewById(R.id.content_join_member);
        PayFixture.idleUntil(() -> "2名简友已加入".contentEquals(members.getText()) && members.isShown() && !members.isLayoutRequested());
        assertTrue(PayFixture.touch(members));
        Activity list = next(page, GroupMemberListActivity.class);
        PayFixture.idleUntil(() -> texts(list, R.id.admin_name).size() == 2);
        assertEquals("[林一, 周二]", texts(list, R.id.admin_name).toString());
    }

    @Test
    public void pickedMemberBecomesManagerAndIsPutOnDuty() throws Exception {
        Activity leaders = next(manage(R.id.text_manage_manager), ManageLeaderActivity.class);
        TextView count = leaders.findViewById(R.id.tv_leader_count);
        PayFixture.idleUntil(() -> "管理员 1/3".contentEquals(count.getText()));
        PayFixture.idleUntil(() -> leaders.findViewById(R.id.tv_add_leader) != null && leaders.findViewById(R.id.tv_add_leader).isShown());
        assertTrue(PayFixture.touch(leaders.findViewById(R.id.tv_add_leader)));
        Activity pick = next(leaders, PickGroupLeaderActivity.class);
        PayFixture.idleUntil(() -> texts(pick, R.id.tv_user_name).contains("周二") && ended(pick));
        assertTrue(PayFixture.touch(((RecyclerView) pick.findViewById(R.id.rv_group_member)).getChildAt(0)));
        confirm();
        PayFixture.idleUntil(() -> "管理员 2/3".contentEquals(count.getText()));

        Activity duty = next(manage(R.id.text_arrange_report_manager), GroupArrangePeopleHandleReportingActivity.class);
        TextView ratio = duty.findViewById(R.id.tv_report_ratio);
        PayFixture.idleUntil(() -> "当前值班人数 1/2".contentEquals(ratio.getText()));
        assertTrue(PayFixture.touch(duty.findViewById(R.id.toolbar_add)));
        RecyclerView dutyList = duty.findViewById(R.id.recycler_view);
        PayFixture.idleUntil(() -> dutyList.getChildCount() > 1 && dutyList.getChildAt(1).findViewById(R.id.iv_checked).isShown());
        assertTrue(PayFixture.touch(dutyList.getChildAt(1).findViewById(R.id.iv_checked)));
        PayFixture.resetClickFilters();
        assertTrue(PayFixture.touch(duty.findViewById(R.id.toolbar_add)));
        PayFixture.idleUntil(() -> "当前值班人数 2/2".contentEquals(ratio.getText()));
        assertEquals(2, service.checkCurrentGroupMemberInfo(island, null, 30).blockingFirst().stream().filter(GroupMemberInfoModel::getOn_duty).count());
    }

    @Test
    public void silencedUserIsListedAndFreed() throws Exception {
        service.silenceAuthor("silence", Map.of("group_id", "" + island, "user_id", "2", "content", "刷屏")).blockingFirst();
        Activity users = next(manage(R.id.text_manage_user), ManagePunishUserActivity.class);
        PayFixture.idleUntil(() -> texts(users, R.id.tv_action).contains("立即解禁") && ended(users));
        assertEquals("[周二]", texts(users, R.id.tv_title).toString());
        assertTrue(PayFixture.touch(users.findViewById(R.id.tv_action)));
        confirm();
        PayFixture.idleUntil(() -> texts(users, R.id.tv_action).isEmpty());
        assertTrue(service.getPunishUsers(island, null, null, 15).blockingFirst().isEmpty());
    }

    @Test
    public void hiddenPostIsListedAndShownAgain() throws Exception {
        service.dismissPost(post, "hide", new HashMap<>()).blockingFirst();
        Activity posts = next(manage(R.id.text_manage_post), ManagePunishPostActivity.class);
        PayFixture.idleUntil(() -> texts(posts, R.id.tv_action).contains("取消隐藏") && ended(posts));
        assertEquals("[周二的帖子]", texts(posts, R.id.tv_title).toString());
        assertTrue(PayFixture.touch(posts.findViewById(R.id.tv_action)));
        confirm();
        PayFixture.idleUntil(() -> texts(posts, R.id.tv_action).isEmpty());
        assertTrue(service.getPunishPosts(island, null, null, 15).blockingFirst().isEmpty());
    }

    @Test
    public void editedIntroIsKept() throws Exception {
        Activity info = next(manage(R.id.text_edit_info), EditGroupInfoActivity.class);
        View intro = info.findViewById(R.id.text_group_intro);  // 小岛简介 beside the intro
        PayFixture.idleUntil(() -> intro.findViewById(R.id.tv_right).getWidth() > 0);
        assertTrue(intro.findViewById(R.id.tv_left).getWidth() > 0 && intro.findViewById(R.id.tv_left).getRight() < intro.findViewById(R.id.tv_right).getLeft());
        assertTrue(PayFixture.touch(intro));
        Activity edit = next(info, CommonGroupEditActivity.class);
        ((TextView) edit.findViewById(R.id.et_content)).setText("一起读书");
        assertTrue(PayFixture.touch(edit.findViewById(R.id.toolbar_add)));
        PayFixture.idleUntil(edit::isFinishing);
        assertEquals("一起读书", service.requestGroupMainPage("dushu").blockingFirst().getIntro());
    }

    /** The founder, on 读书岛's page: ⋯ → 小岛管理 → 编辑小岛资料 → 小岛头像, picks a picture; it uploads and becomes the island's. */
    @Test
    public void pickedPictureBecomesTheIslandsPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        BusinessBus.post(host, "group/startGroupDetail/", "dushu", "读书岛");
        GroupMainPageActivity page = next(host, GroupMainPageActivity.class);
        PayFixture.idleUntil(() -> page.getMData() != null);
        shadowOf(page).clickMenuItem(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));  // the menu's window lays it out
        assertTrue(PayFixture.touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_manage)));
        Activity manage = next(page, GroupManageActivity.class);
        assertTrue(PayFixture.touch(manage.findViewById(R.id.text_edit_info)));
        Activity info = next(manage, EditGroupInfoActivity.class);
        TextLayout avatar = info.findViewById(R.id.text_group_avatar);
        assertTrue(avatar.getCustomView() instanceof ImageView shown && shown.isShown() && shown.getWidth() > 0);  // the island's picture on its row
        assertTrue(PayFixture.touch(avatar));
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));  // the storage explanation
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "island.png");
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("resultImage", Uri.fromFile(picture)));
        PayFixture.idleUntil(() -> String.valueOf(page.getMData().getImage()).startsWith("file:"));
        String image = service.requestGroupMainPage("dushu").blockingFirst().getImage();
        assertEquals(image, page.getMData().getImage());  // the island's page shows the new picture
        assertTrue(new File(Uri.parse(image).getPath()).length() > 0);  // the uploaded file
    }

    /** 开始创建 on the welcome page: the picked picture fills its slot, a refused upload is retried from 重新上传, its centre opens the preview and its ✕ picks another; the application is sent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the agreement box is drawn
    public void applicationIsSubmittedFromTheWelcomePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        GroupApplicationWelcomeActivity.Companion.launch(host, "更多小岛");
        Activity welcome = next(host, GroupApplicationWelcomeActivity.class);
        TextView start = welcome.findViewById(R.id.tv_bottom_submit);
        PayFixture.idleUntil(() -> "开始创建".contentEquals(start.getText()));
        assertTrue(PayFixture.touch(start));
        AppCompatActivity form = next(welcome, GroupApplicationActivity.class);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "island.jpg");
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        while (shadowOf(form).getNextStartedActivityForResult() != null) { } // the screens started so far
        assertTrue(PayFixture.touch(form.findViewById(R.id.empty_add)));
        confirm(); // the storage explanation, first time
        PayFixture.idleUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        f.j.a.c.k.refuseNext = true;  // the picture's first upload is refused, as a dropped connection ends it
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("resultImage", Uri.fromFile(picture)));
        CommonUploadPicView tile = form.findViewById(R.id.upload_img);
        TextView reload = form.findViewById(R.id.reload_root);
        PayFixture.idleUntil(() -> reload.isShown() && reload.getHeight() > 0);
        assertTrue(!form.findViewById(R.id.loading_progress).isShown());  // refused: no spinner
        assertEquals("重新上传", reload.getText().toString());
        assertTrue(PayFixture.touch(reload));
        PayFixture.idleUntil(() -> tile.getMItemData().hasUploaded);
        assertTrue(tile.getMItemData().hasUploaded && !reload.isShown() && !form.findViewById(R.id.loading_progress).isShown());
        View image = form.findViewById(R.id.img_base);
        assertEquals(bounds(form.findViewById(R.id.empty_add)), bounds(image));  // the whole picture fills its slot
        assertTrue(PayFixture.touch(image));
        next(form, PreviewAvatarActivity.class);
        assertTrue(form.findViewById(R.id.close_root) instanceof ImageView x && x.getDrawable() != null && PayFixture.touch(x));  // ✕: pick another
        PayFixture.idleUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        File other = new File(picture.getParent(), "other.jpg");
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(other));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("resultImage", Uri.fromFile(other)));
        PayFixture.idleUntil(() -> tile.getMItemData().hasUploaded && tile.getMItemData().data.endsWith("other.jpg"));
        assertTrue(tile.getMItemData().data.endsWith("other.jpg"));  // the first picture is gone
        View type = form.findViewById(R.id.fl_group_type_root);   // below the fold: the user scrolls the form up to it
        type.requestRectangleOnScreen(new Rect(0, 0, type.getWidth(), type.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PayFixture.touch(type));
        GroupApplicationTypeSelectionDialog types = PayFixture.shownDialog(form, GroupApplicationTypeSelectionDialog.class);
        RecyclerView list = types.getView().findViewById(R.id.ry_tagview);
        PayFixture.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertTrue(PayFixture.touch(list.findViewHolderForAdapterPosition(0).itemView));
        assertTrue(PayFixture.touch(types.getView().findViewById(R.id.tv_submit)));
        ((TextView) form.findViewById(R.id.edit_group_title)).setText("写作岛");
        ImageView box = form.findViewById(R.id.ck_bottom_checkbox);
        int unchecked = drawn(box);
        assertTrue(PayFixture.touch(form.findViewById(R.id.tv_bottom_submit)));  // the agreement unchecked: nothing is sent
        assertEquals("请仔细参阅简书小岛创建协议喔～", ShadowToast.getTextOfLatestToast());
        assertTrue(PayFixture.table(server, "group_applications").isEmpty());
        assertTrue(PayFixture.touch(box));
        assertNotEquals(unchecked, drawn(box));
        assertTrue(PayFixture.touch(form.findViewById(R.id.tv_bottom_submit)));
        PayFixture.idleUntil(form::isFinishing);
        next(form, GroupApplicationSuccessActivity.class);

        GroupApplicationWelcomeActivity.Companion.launch(host, "更多小岛");
        TextView again = next(host, GroupApplicationWelcomeActivity.class).findViewById(R.id.tv_bottom_submit);
        PayFixture.idleUntil(() -> again.getText().toString().startsWith("已提交申请"));
        assertEquals("已提交申请，请留意消息通知", again.getText().toString());
    }

    /** The colour at the centre of the box as it draws now, which shows on the white form. */
    private static int drawn(ImageView box) {
        Bitmap shown = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(shown));
        int colour = shown.getPixel(box.getWidth() / 2, box.getHeight() / 2);
        assertTrue(Color.alpha(colour) == 255 && colour != Color.WHITE);
        return colour;
    }

    /** The view's bounds in its window. */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The island's manage page, as its menu opens it with the island's page data, and one of its rows tapped. */
    private Activity manage(int row) throws Exception {
        GroupManageActivity.Companion.start(host, service.requestGroupMainPage("dushu").blockingFirst());
        Activity manage = next(host, GroupManageActivity.class);
        assertTrue(PayFixture.touch(manage.findViewById(row)));
        return manage;
    }

    private static void confirm() throws Exception {
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog shown && shown.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertTrue(PayFixture.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    private void signIn(String phone, String password) {
        PayFixture.signIn(phone, password);
    }

    /** Builds the next screen of the type that the screen started (skipping others it started, such as the image picker). */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!type.getName().equals(intent.getComponent().getClassName())) intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the screen's list shows its end (没有更多了): its next page came back empty, so it lays its rows out no more. */
    private static boolean ended(Activity screen) {
        return texts(screen, R.id.text_end_tag).size() == 1;
    }

    /** The texts of the shown views with the id. */
    private static List<String> texts(Activity activity, int id) {
        return texts(activity.getWindow().getDecorView(), id);
    }

    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return out;
    }
}
