package com.sybevik.jianshu.ui.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.user.account.safeconfirm.ConfirmSecurityCodeActivityNew;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.AccountSecurityActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.DeleteAccountActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.LogoutActivity;
import com.obrovan.wireless.login.features.security.ResetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** 林一's account screens: password change and reset, binding a phone, the secure session and deleting the account; codes are read where they were "sent". */
@RunWith(RobolectricTestRunner.class)
public class AccountCodesServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        if (UserSessionManager.getInstance().getCurrentUser() != null) {
            PayFixture.stop(server);
            return;
        }
        ApiHost.setCustomHost(null); // deleting the account signed him out already
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    public static void idle() {
        // past the first 3 s, on while an answer is still on its way (a loaded machine answers late)
        for (int i = 0, quiet = 0; i < 30 || (quiet < 3 && i < 300); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            quiet = PayFixture.requesting() ? 0 : quiet + 1;
        }
    }

    /** The activity of this class that the screen started, built as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static boolean signsIn(String phone, String password) {
        SendAccountWithGeetestReqModel account = new SendAccountWithGeetestReqModel();
        account.sign_in_name = phone;
        account.password = password;
        try {
            return HttpClientManager.getApiService().signIn(account).blockingFirst() != null;
        } catch (RuntimeException refused) {
            return false;
        }
    }

    /** Drags the page's list up until the row's centre is on screen, as the user would. */
    public static View row(Activity page, int id) {
        return PayFixture.dragUpTo(page.findViewById(R.id.base_recycle), () -> page.findViewById(id));
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void resetRowChangesThePasswordWithTheCurrentOne() {
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        idle();
        assertTrue(PayFixture.touch(row(security, R.id.other_social_reset)));
        idle();
        SelectResetPSActivity select = next(security, SelectResetPSActivity.class);
        assertTrue(PayFixture.touch(select.findViewById(R.id.item_reset_ps)));
        UpdatePasswordActivity update = next(select, UpdatePasswordActivity.class);
        type(update, R.id.edit_current_password, "password1");
        type(update, R.id.edit_new_password, "secret11");
        type(update, R.id.edit_new_password_again, "secret11");
        assertTrue(PayFixture.touch(update.findViewById(R.id.btn_done)));
        idle();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(signsIn("13800000001", "secret11"));
    }

    @Test
    public void phoneRowResetsThePasswordWithTheSentCode() {
        Activity host = host();
        SelectResetPSActivity.start(host);
        SelectResetPSActivity select = next(host, SelectResetPSActivity.class);
        assertTrue(PayFixture.touch(select.findViewById(R.id.item_verify_phone)));
        ResetPasswordActivity reset = next(select, ResetPasswordActivity.class);
        type(reset, R.id.edit_verify_number, server.sentCode("13800000001"));
        type(reset, R.id.edit_password, "secret22");
        type(reset, R.id.edit_password_again, "secret22");
        assertTrue(PayFixture.touch(reset.findViewById(R.id.btn_reset)));
        idle();
        assertTrue(reset.isFinishing());
        assertTrue(signsIn("13800000001", "secret22"));
    }

    @Test
    public void bindPhoneSendsACodeAndBindsTheNumberWithIt() {
        Activity host = host();
        BusinessBus.post(host, "login/callInputPhoneActivity", "绑定手机号");
        InputPhoneActivity input = next(host, InputPhoneActivity.class);
        type(input, R.id.edit_email_findback, "13900000009");
        assertEquals("获取验证码", ((TextView) input.findViewById(R.id.btn_send_code)).getText().toString());
        assertTrue(PayFixture.touch(input.findViewById(R.id.btn_send_code)));
        PhoneVerityActivity verify = next(input, PhoneVerityActivity.class);
        type(verify, R.id.edit_verify_number, server.sentCode("13900000009"));
        assertEquals("验证", ((TextView) verify.findViewById(R.id.btn_verify)).getText().toString());
        assertTrue(PayFixture.touch(verify.findViewById(R.id.btn_verify)));
        idle();
        assertEquals("13900000009", HttpClientManager.getApiService().getMyInfo().blockingFirst().mobile_number);
    }

    @Test
    public void secureSessionIsOpenedWithTheCodeSentToThePhone() {
        Activity host = host();
        SecurityVerificationNewActivity.Companion.launchForResult(host);
        SecurityVerificationNewActivity check = next(host, SecurityVerificationNewActivity.class);
        assertEquals("138****0001", ((TextView) check.findViewById(R.id.tv_account_info)).getText().toString());
        assertEquals("获取验证码", ((TextView) check.findViewById(R.id.btn_verify)).getText().toString());
        assertTrue(PayFixture.touch(check.findViewById(R.id.btn_verify)));
        ConfirmSecurityCodeActivityNew confirm = next(check, ConfirmSecurityCodeActivityNew.class);
        type(confirm, R.id.edit_verify_number, server.sentCode("13800000001"));
        assertEquals("验证", ((TextView) confirm.findViewById(R.id.btn_verify)).getText().toString());
        assertTrue(PayFixture.touch(confirm.findViewById(R.id.btn_verify)));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void deletingAnAccountWithoutNotesRemovesIt() {
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        idle();
        assertTrue(PayFixture.touch(row(security, R.id.log_out)));
        LogoutActivity logout = next(security, LogoutActivity.class);
        assertEquals("当前文章状态：已清空", ((TextView) logout.findViewById(R.id.logout_article)).getText().toString());
        assertTrue(PayFixture.touch(logout.findViewById(R.id.logout_btn_left)));
        idle();
        assertNull(UserSessionManager.getInstance().getCurrentUser());
        assertFalse(signsIn("13800000001", "password1"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the notices push the button below the default 470 dp window
    public void confirmingDeleteAccountDeletesItAtTheServer() {
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        idle();
        assertTrue(PayFixture.touch(row(security, R.id.other_delete_account)));
        DeleteAccountActivity delete = next(security, DeleteAccountActivity.class);
        assertTrue(PayFixture.touch(delete.findViewById(R.id.delete_account_btn)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(PayFixture.touch(confirm.findViewById(R.id.attention_dialog_getit)));
        idle();
        assertNull(UserSessionManager.getInstance().getCurrentUser());
        assertFalse(signsIn("13800000001", "password1"));
    }
}
