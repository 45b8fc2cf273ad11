package com.sybevik.jianshu.ui.user.settings.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.idle;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.next;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.obrovan.wireless.upgrade.NewReleaseDialog;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.settings.main.activity.SettingActiivtyNew;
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

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsUtil;

/** The settings page, as the user tab opens it: push settings, the font size and the version check. */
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
    public void pushRowLeadsToTheFollowedUsersPushes() {
        row(settings, R.id.pushing_article).performClick();
        Activity pushing = next(settings, PushingSettingActivityNew.class);
        row(pushing, R.id.management_user).performClick();
        assertEquals(1, next(pushing, PushingSettingDetail.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void fontSizeRowShowsTheSizesAndKeepsTheChosenOne() {
        row(settings, R.id.common_word_size).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView larger = popup.getContentView().findViewById(R.id.text_font_larger);
        assertTrue(larger.isShown() && larger.getWidth() > 0 && larger.getHeight() > 0);
        assertEquals("大", larger.getText().toString());

        larger.performClick();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals(SettingsUtil.FONT_SIZE.LARGER, SettingsUtil.getFontSize(settings));
        assertFalse(popup.isShowing());
    }

    @Test
    public void versionRowOffersANewerReleaseOnly() {
        row(settings, R.id.other_versioninfo).performClick();
        idle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        server.setAppRelease("9.0.0", 900, "新的编辑器");
        row(settings, R.id.other_versioninfo).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewReleaseDialog);
    }
}
