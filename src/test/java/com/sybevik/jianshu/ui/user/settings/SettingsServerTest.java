package com.sybevik.jianshu.ui.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.settings.about.activity.AboutUsActivityNew;
import com.sybevik.jianshu.ui.user.settings.blacklist.BlackListActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.AccountSecurityActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.EditUserInfoActivityNew;
import com.sybevik.jianshu.ui.user.settings.main.activity.SettingActiivtyNew;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.LogoutActivity;
import com.sybevik.jianshu.ui.user.settings.licenses.RelevantLicensesActivity;
import com.sybevik.jianshu.ui.user.settings.pushsetting.PushingSettingDetail;
import com.sybevik.jianshu.ui.user.settings.rewardsetting.activity.RewardSettingActivityNew;
import com.sybevik.jianshu.ui.user.userinfo.SetProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** The settings screens against the API server stand-in, signed in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (UserSessionManager.getInstance().getCurrentUser() != null) UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private void signIn(String phone, String password) {
        PayFixture.signIn(phone, password);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The page's row of that id once the page has laid out its list and a finger has dragged the row onto it. */
    private static View onList(Activity page, int id) throws Exception {
        View list = page.findViewById(R.id.base_recycle);
        await(() -> list.getHeight() > 0);
        return PayFixture.dragUpTo(list, () -> page.findViewById(id));
    }

    private static String rightText(View item) {
        return ((TextView) item.findViewById(R.id.item_right_text)).getText().toString();
    }

    @Test
    public void rewardSettingShowsTheServersDescription() throws Exception {
        signIn("13800000002", "password2");
        final Activity activity = Robolectric.buildActivity(RewardSettingActivityNew.class).setup().get();
        await(() -> activity.findViewById(R.id.reward_changedesc) != null
                && rightText(activity.findViewById(R.id.reward_changedesc)).length() > 0);
        // a description over 14 characters shows its first 11 and "..."
        assertEquals("小礼物走一走，来Har...", rightText(activity.findViewById(R.id.reward_changedesc)));
    }

    /** The reward setting fails to load (no network); the network is back when the user leaves: the server's setting stays as it was. */
    @Test
    public void rewardSettingNotLoadedIsNotSentOnLeaving() throws Exception {
        signIn("13800000002", "password2");
        long me = UserSessionManager.getInstance().getCurrentUser().id;
        server.stop(); // no network
        ActivityController<RewardSettingActivityNew> page = Robolectric.buildActivity(RewardSettingActivityNew.class).setup();
        PayFixture.settle();
        server.start(); // the network is back
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        page.get().onBackPressed();
        page.pause().stop().destroy();
        PayFixture.settle();
        assertFalse(PayFixture.row(server, "users", me).has("reward_description"));
    }

    @Test
    public void editProfileChangesTheNicknameAtTheServer() throws Exception {
        signIn("13800000001", "password1");
        final Activity activity = Robolectric.buildActivity(EditUserInfoActivityNew.class).setup().get();
        await(() -> activity.findViewById(R.id.regular_nickname) != null
                && rightText(activity.findViewById(R.id.regular_nickname)).equals("林一"));
        assertTrue(PayFixture.touch(onList(activity, R.id.regular_nickname)));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.sybevik.jianshu.R.id.et_dialog)).setText("林一一");
        assertTrue(PayFixture.touch(PayFixture.laidOut(dialog.getButton(DialogInterface.BUTTON_POSITIVE))));
        await(() -> rightText(activity.findViewById(R.id.regular_nickname)).equals("林一一"));
        assertEquals("林一一", HttpClientManager.getApiService().getMyInfo().blockingFirst().nickname);
    }

    /** From the program's start: 我的 → 设置 → 编辑个人资料 → 个人简介; once the editor saves a new intro, the row shows it. */
    @Test
    public void savedIntroShowsOnItsRow() throws Exception {
        PayFixture.resetClickFilters();
        PayFixture.launch(false);
        signIn("13800000001", "password1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the launcher goes on to the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, PayFixture.nextStarted(MainActivity.class)).setup().get();
        assertTrue(PayFixture.touch(((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4)));
        await(() -> {   // the user scrolls down the tab to 设置
            if (main.findViewById(R.id.user_fragment_recycle) != null) main.findViewById(R.id.user_fragment_recycle).scrollBy(0, 300);
            return main.findViewById(R.id.other_setting) != null && main.findViewById(R.id.other_setting).isShown();
        });
        View setting = main.findViewById(R.id.other_setting);
        setting.requestRectangleOnScreen(new Rect(0, 0, setting.getWidth(), setting.getHeight()), true);
        assertTrue(PayFixture.touch(setting));
        Activity settings = Robolectric.buildActivity(SettingActiivtyNew.class, PayFixture.nextStarted(SettingActiivtyNew.class)).setup().get();
        assertTrue(PayFixture.touch(settings.findViewById(R.id.common_edit_info)));
        Activity edit = Robolectric.buildActivity(EditUserInfoActivityNew.class, PayFixture.nextStarted(EditUserInfoActivityNew.class)).setup().get();
        await(() -> edit.findViewById(R.id.regular_description) != null && rightText(edit.findViewById(R.id.regular_description)).equals("写日记的人"));
        assertTrue(PayFixture.touch(edit.findViewById(R.id.regular_description)));
        Intent opened = PayFixture.nextStarted(SetProfileActivity.class);
        Activity editor = Robolectric.buildActivity(SetProfileActivity.class, opened).setup().get();
        ((EditText) editor.findViewById(R.id.edit_user_profile)).setText("每天写一点");
        assertTrue(PayFixture.touch(PayFixture.find(editor.getWindow().getDecorView(), "确定")));
        await(editor::isFinishing);
        shadowOf(edit).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        await(() -> rightText(edit.findViewById(R.id.regular_description)).equals("每天写一点"));
    }

    @Test
    public void settingsPageListsItsSectionsAndOpensAccountSecurity() throws Exception {
        signIn("13800000001", "password1");
        Activity activity = Robolectric.buildActivity(SettingActiivtyNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置", ((TextView) activity.findViewById(com.sybevik.jianshu.R.id.titlebar_navigation_title)).getText().toString());
        assertTrue(PayFixture.touch(onList(activity, R.id.account_security_info)));
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PayFixture.touch(onList(activity, R.id.common_blacklist)));
        assertEquals(BlackListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushDetailListsFollowedUsersAndTurnsOnesPushOff() throws Exception {
        signIn("13800000001", "password1");
        HttpClientManager.getApiService().followUser("2").blockingFirst();
        final Activity activity = Robolectric.buildActivity(PushingSettingDetail.class,
                new Intent().putExtra("label", "推送管理").putExtra("type", 1)).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.switcher) != null && list.getChildAt(0).isShown());
        View row = list.getChildAt(0);
        assertEquals("周二", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        SwitchCompatButton switcher = row.findViewById(R.id.switcher);
        assertTrue(switcher.isChecked());
        assertTrue(PayFixture.touch(switcher));
        await(() -> !HttpClientManager.getApiService().getPushSettingsList(1, 15, "user").blockingFirst().get(0).enable_push);
    }

    @Test
    public void accountDeletionNoticeCountsTheUsersNotes() throws Exception {
        signIn("13800000002", "password2");
        final Activity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        final TextView article = activity.findViewById(R.id.logout_article);
        await(() -> article.getText().length() > 0);
        assertEquals("当前文章状态：共2篇未清空（含回收站）", article.getText().toString());
    }

    @Test
    public void signOutSectionSignsOutAfterConfirming() throws Exception {
        signIn("13800000001", "password1");
        Activity settings = Robolectric.buildActivity(SettingActiivtyNew.class).setup().get();
        assertTrue(PayFixture.touch(onList(settings, R.id.logout_tv)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(PayFixture.touch(PayFixture.laidOut(dialog.getButton(DialogInterface.BUTTON_POSITIVE))));
        // the server ends the session; clearing the local one is MainBusAcceptor's "mainApps/cleanupUserCacheAfterLogout"
        await(() -> {
            try {
                HttpClientManager.getApiService().getMyInfo().blockingFirst();
                return false;
            } catch (RuntimeException signedOut) {
                return true;
            }
        });
    }

    @Test
    public void aboutUsOpensLicenses() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutUsActivityNew.class).setup().get();
        View licenses = onList(activity, R.id.text_tab_licenses);
        assertTrue(PayFixture.touch(licenses));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelevantLicensesActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RelevantLicensesActivity.class, next).setup().get();
        assertFalse(page.isFinishing());
    }
}
