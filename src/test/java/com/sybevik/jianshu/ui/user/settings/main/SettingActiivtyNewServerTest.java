package com.sybevik.jianshu.ui.user.settings.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.idle;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrovan.haruki.R;
import com.obrovan.wireless.AppUpdateManager;
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity;
import com.obrovan.wireless.upgrade.NewReleaseDialog;
import com.obrovan.wireless.upgrade.service.JobSchedulerService;
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.settings.about.activity.AboutUsActivityNew;
import com.sybevik.jianshu.ui.user.settings.blacklist.BlackListActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.AccountSecurityActivity;
import com.sybevik.jianshu.ui.user.settings.main.activity.SettingActiivtyNew;
import com.sybevik.jianshu.ui.user.settings.notification.activity.NotificationSettingActiivty;
import com.sybevik.jianshu.ui.user.settings.notification.activity.NotificationSettingSecondaryActiivty;
import com.sybevik.jianshu.ui.user.settings.pushsetting.PushingSettingDetail;
import com.sybevik.jianshu.ui.user.settings.pushsetting.activity.PushingSettingActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import apiserver.ApiServer;
import jianshu.foundation.util.FileHashUtil;
import jianshu.foundation.util.SettingsUtil;

/** The settings page, as the user tab opens it: push settings, new-message pushes and do not disturb, the shielded authors, certification, the about page's notes, the font size and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActiivtyNewServerTest {

    private ApiServer server;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingActiivtyNew.Companion.launchForResult(host);
        settings = Robolectric.buildActivity(SettingActiivtyNew.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    @Test
    public void pushRowLeadsToTheFollowedUsersPushes() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.pushing_article)));
        Activity pushing = next(settings, PushingSettingActivityNew.class);
        assertTrue(PayFixture.touch(row(pushing, R.id.management_user)));
        assertEquals(1, next(pushing, PushingSettingDetail.class).getIntent().getIntExtra("type", 0));
    }

    /** 新消息通知 lists the kinds of push by group; a kind turned off on the group's page is counted off once back. */
    @Test
    public void newMessageRowListsThePushKindsAndKeepsOneTurnedOff() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.pushing_newmessage)));
        Activity notifications = next(settings, NotificationSettingActiivty.class);
        assertTrue(texts(notifications).contains("精选推送|"));
        assertTrue(PayFixture.touch(item(notifications, "互动消息（3/3已开启）")));
        idle();
        Intent opened = shadowOf(notifications).getNextStartedActivityForResult().intent;
        Activity kinds = Robolectric.buildActivity(NotificationSettingSecondaryActiivty.class, opened).setup().get();
        idle();
        assertTrue(PayFixture.touch(item(kinds, "评论").findViewById(R.id.item_right_checkbox)));
        idle();
        shadowOf(notifications).receiveResult(opened, shadowOf(kinds).getResultCode(), null);
        idle();
        assertTrue(texts(notifications), texts(notifications).contains("互动消息（2/3已开启）|"));
    }

    /** 新消息通知 → 免打扰: turned on, the server keeps it with its times; turned off, it keeps it off. */
    @Test
    public void newMessageRowKeepsDoNotDisturb() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.pushing_newmessage)));
        Activity notifications = next(settings, NotificationSettingActiivty.class);
        CompoundButton disturb = row(notifications, R.id.notification_disturb).findViewById(R.id.item_right_switcher);
        JsonObject me = PayFixture.row(server, "users", UserSessionManager.getInstance().getCurrentUser().id);
        assertTrue(PayFixture.touch(disturb));
        PayFixture.idleUntil(() -> me.has("disturb_free") && me.get("disturb_free").getAsBoolean() && me.has("disturb_free_end_time"));
        assertTrue(me.get("disturb_free").getAsBoolean());
        assertEquals("22:00-06:00", me.get("disturb_free_start_time").getAsString() + "-" + me.get("disturb_free_end_time").getAsString());
        assertTrue(PayFixture.touch(disturb));
        PayFixture.idleUntil(() -> !me.get("disturb_free").getAsBoolean());
        assertFalse(me.get("disturb_free").getAsBoolean());
    }

    /** 黑名单 → 已屏蔽作者 lists the authors the user has blocked. */
    @Test
    public void blacklistRowListsTheShieldedAuthors() throws Exception {
        HttpClientManager.getApiService().addToBlacklist("2").blockingFirst();
        assertTrue(PayFixture.touch(row(settings, R.id.common_blacklist)));
        Activity blacklist = next(settings, BlackListActivity.class);
        assertTrue(PayFixture.touch(PayFixture.laidOut(((TabLayout) blacklist.findViewById(R.id.sliding_tabs)).getTabAt(1).view)));
        PayFixture.idleUntil(() -> texts(blacklist).contains("周二|解除屏蔽|"));
        assertTrue(texts(blacklist), texts(blacklist).contains("周二|解除屏蔽|"));
    }

    /** 账号与安全 → 实名认证: never applied opens the certification page; once applied, the state the server keeps is shown. */
    @Test
    public void certificationRowOpensThePageUntilApplied() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.account_security_info)));
        Activity security = next(settings, AccountSecurityActivity.class);
        assertTrue(PayFixture.touch(row(security, R.id.item_name_certification)));
        StringBuilder opened = new StringBuilder();
        PayFixture.idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) opened.append(i.getExtras());
            return opened.toString().contains("/mobile/author/certification");
        });
        assertTrue(opened.toString(), opened.toString().contains("/mobile/author/certification"));

        PayFixture.insert(server, "real_name_auths", "user_id", UserSessionManager.getInstance().getCurrentUser().id, "status", 1, "message", "实名认证审核中");
        assertTrue(PayFixture.touch(row(security, R.id.item_name_certification)));
        PayFixture.idleUntil(() -> "实名认证审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("实名认证审核中", ShadowToast.getTextOfLatestToast());
    }

    /** 关于我们 → 服务条款 and 隐私政策 open the site's two notes. */
    @Test
    public void aboutPageOpensTheTermsAndThePolicy() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.other_aboutus)));
        Activity about = next(settings, AboutUsActivityNew.class);
        assertTrue(PayFixture.touch(row(about, R.id.aboutus_protocol)));
        assertEquals("Haruki 服务条款", article(about).getArticleData().getTitle());
        PayFixture.resetClickFilters();  // the user comes back a while later
        assertTrue(PayFixture.touch(row(about, R.id.aboutus_policy)));
        assertEquals("Haruki 隐私政策", article(about).getArticleData().getTitle());
    }

    /** A newer release downloads from the address the server gives, its checksum holds, and it goes to be installed. */
    @Test
    public void newerReleaseDownloadsAndGoesToBeInstalled() throws Exception {
        server.setAppRelease("9.0.0", 900, "新的编辑器");
        assertTrue(PayFixture.touch(row(settings, R.id.other_versioninfo)));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NewReleaseDialog);
        assertTrue(PayFixture.touch(PayFixture.laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))));
        Dialog onMobileData = ShadowDialog.getLatestDialog();
        if (!(onMobileData instanceof NewReleaseDialog)) assertTrue(PayFixture.touch(PayFixture.laidOut(onMobileData.findViewById(R.id.tv_confirm))));

        // the system runs the download service, and the job it schedules once a network is there
        JobSchedulerService download = Robolectric.buildService(JobSchedulerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        download.onStartJob(null);
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppUpdateManager.getApkDownloadDir());
        assertEquals(FileHashUtil.getFileHash(apk), HttpClientManager.getApiService().getAppRelease().blockingFirst().sha256);
    }

    @Test
    public void fontSizeRowShowsTheSizesAndKeepsTheChosenOne() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.common_word_size)));
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView larger = popup.getContentView().findViewById(R.id.text_font_larger);
        assertTrue(larger.isShown() && larger.getWidth() > 0 && larger.getHeight() > 0);
        assertEquals("大", larger.getText().toString());

        assertTrue(PayFixture.touch(larger));
        assertTrue(PayFixture.touch(PayFixture.laidOut(popup.getContentView().findViewById(R.id.tv_sure))));
        assertEquals(SettingsUtil.FONT_SIZE.LARGER, SettingsUtil.getFontSize(settings));
        assertFalse(popup.isShowing());
    }

    /** 默认编辑器 with Markdown kept: confirming its dialog without a tap on an option keeps Markdown. */
    @Test
    public void editorRowKeepsMarkdownWhenConfirmedUnchanged() throws Exception {
        SettingsUtil.setWrittingMode(settings, SettingsUtil.WRITTINGMODE.MARK_DOWN);
        assertTrue(PayFixture.touch(row(settings, R.id.common_edit_tools)));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PayFixture.touch(PayFixture.laidOut(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1))));
        assertEquals(SettingsUtil.WRITTINGMODE.MARK_DOWN, SettingsUtil.getWrittingMode(settings));
    }

    @Test
    public void versionRowOffersANewerReleaseOnly() throws Exception {
        assertTrue(PayFixture.touch(row(settings, R.id.other_versioninfo)));
        PayFixture.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        server.setAppRelease("9.0.0", 900, "新的编辑器");
        assertTrue(PayFixture.touch(row(settings, R.id.other_versioninfo)));
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NewReleaseDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewReleaseDialog);
    }

    private static X5ArticleDetailActivity article(Activity from) {
        X5ArticleDetailActivity article = next(from, X5ArticleDetailActivity.class);
        for (int i = 0; i < 20 && article.getArticleData() == null; i++) idle();
        return article;
    }

    /** The setting row of that id, its list dragged up as a user would until the row is on it. */
    private static View row(Activity page, int id) {
        return shown(page, () -> page.findViewById(id));
    }

    /** The setting row showing the text, brought on the list as row(..) brings it. */
    private static CommonSettingItemView item(Activity page, String text) {
        CommonSettingItemView item = shown(page, () -> {
            List<View> all = new ArrayList<>();
            all.add(page.getWindow().getDecorView());
            for (int i = 0; i < all.size(); i++) {
                View v = all.get(i);
                if (v instanceof CommonSettingItemView && ("|" + PayFixture.texts(v)).contains("|" + text + "|")) return (CommonSettingItemView) v;
                for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) all.add(((ViewGroup) v).getChildAt(j));
            }
            return null;
        });
        if (item == null) throw new AssertionError(text + " not in " + texts(page));
        return item;
    }

    private static <T extends View> T shown(Activity page, Supplier<T> view) {
        return PayFixture.dragUpTo(page.findViewById(R.id.base_recycle), view);
    }

    private static String texts(Activity page) {
        return PayFixture.texts(page.getWindow().getDecorView());
    }
}
