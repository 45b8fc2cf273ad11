package com.obrovan.jshulib.widget.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import jianshu.foundation.util.SettingsUtil;

/** Following someone from his page offers to turn on his update pushes; "open" turns them on at the server. */
@RunWith(RobolectricTestRunner.class)
public class PushReminderDialogServerTest {

    private ApiServer server;

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    /** 林一 follows 周二 from his page and answers "open" on the reminder. */
    private UserCenterActivity followAndOpen() throws Exception {
        server = PayFixture.signedIn(); // 林一
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("KEY_ID", "zhou2")).setup().get();
        TextView title = page.findViewById(R.id.toolbar_title);
        PayFixture.idleUntil(() -> "周二".equals(title.getText().toString()));

        HttpClientManager.getApiService().setSubscriptionPush("2:user", "off").blockingFirst(); // his pushes were turned off before
        View follow = page.findViewById(R.id.btn_follow);
        PayFixture.idleUntil(() -> follow.isShown() && follow.getWidth() > 0);
        assertTrue(PayFixture.touch(PayFixture.dragUpTo(page.getWindow().getDecorView(), () -> follow)));  // below the window: the page is dragged up
        PayFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PushReminderDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).getWidth() > 0);
        assertTrue(PayFixture.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)));
        return page;
    }

    @Test
    public void followThenOpenTurnsPushesOn() throws Exception {
        UserCenterActivity page = followAndOpen();
        String opened = page.getString(R.string.push_open);
        PayFixture.idleUntil(() -> opened.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(opened, ShadowToast.getTextOfLatestToast());
        assertTrue(HttpClientManager.getApiService().getUserById("zhou2").blockingFirst().is_following_user);
        assertTrue(HttpClientManager.getApiService().getPushSettingsList(1, 15, "user").blockingFirst().get(0).enable_push);
    }

    @Test
    public void withAllPushesOffItAsksToTurnThemOnToo() throws Exception {
        SettingsUtil.setMainPushingSwitch(RuntimeEnvironment.getApplication(), false);
        followAndOpen();
        Dialog enable = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof EnablePushDialog) enable = shown; // under the follow's progress dialog
        }
        View confirm = enable.findViewById(R.id.tv_confirm);
        PayFixture.idleUntil(() -> confirm.isShown() && confirm.getWidth() > 0);
        assertTrue(PayFixture.touch(confirm));
        PayFixture.idleUntil(() -> SettingsUtil.isMainPushingSwitch(RuntimeEnvironment.getApplication()));

        assertTrue(SettingsUtil.isMainPushingSwitch(RuntimeEnvironment.getApplication()));
    }
}
