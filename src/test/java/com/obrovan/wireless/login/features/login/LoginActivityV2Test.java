package com.obrovan.wireless.login.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sybevik.jianshu.ui.user.account.AccountCodesServerTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.HobbyModel;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.splash.SplashScreenActivity;
import com.sybevik.jianshu.ui.user.userinfo.CompleteUserInfoActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The sign-in screen the splash opens signs in with phone and password, through the captcha step. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityV2Test {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        PayFixture.resetClickFilters();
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

    /**
     * A new user starts the app and agrees to the privacy policy; the splash opens the sign-in screen, which covers it,
     * where he signs in by password.
     */
    private Activity signIn(String password) throws Exception {
        Activity login = open();
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_switch_login_mode)));
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_verification_code_or_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.tv_user_cb)).setChecked(true);
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_login)));
        // the server's answer: the screen ends (and keeps the user 50 ms later) or shows the server's message
        for (int i = 0; i < 20 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) idle();
        idle();
        return login;
    }

    /** Touches the first shown text under the view that reads so (the step's button) at its centre; false when there is none. */
    private static boolean touchText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return PayFixture.touch(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (touchText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private Activity open() throws Exception {
        ActivityController<SplashScreenActivity> launcher = PayFixture.launch(true);
        SplashScreenActivity splash = launcher.get();
        idle();
        Intent intent;
        do {
            intent = shadowOf(splash).getNextStartedActivity();
        } while (!LoginActivityV2.class.getName().equals(intent.getComponent().getClassName()));
        launcher.pause();
        return Robolectric.buildActivity(LoginActivityV2.class, intent).setup().get();
    }

    /** The screen opens in code mode: the code asked for the phone is sent to it, and signs in with it. */
    private Activity signInByCode(String phone) throws Exception {
        Activity login = open();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((CheckBox) login.findViewById(R.id.tv_user_cb)).setChecked(true);
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_obtain_verification_code)));
        idle();
        for (int i = 0; i < 20 && server.sentCode(phone) == null; i++) idle();
        ((EditText) login.findViewById(R.id.et_verification_code_or_password)).setText(server.sentCode(phone));
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_login)));
        idle();
        for (int i = 0; i < 20 && UserSessionManager.getInstance().getCurrentUser() == null; i++) idle();
        return login;
    }

    @Test
    public void theCodeSentToThePhoneSignsIn() throws Exception {
        Activity login = signInByCode("13800000002");
        assertEquals("周二", UserSessionManager.getInstance().getCurrentUser().nickname);
        assertTrue(login.isFinishing());
    }

    /**
     * A number no account has gets a new account, which is asked to complete its profile (完善个人信息); its steps
     * (profile, interests, authors to follow) end on the main screen, which the splash opened under the sign-in.
     */
    @Test
    public void theCodeSentToANewNumberSignsUpAndRunsTheProfileStepsToTheMainScreen() throws Exception {
        Activity login = open();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000009");
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_obtain_verification_code)));   // the agreement not ticked yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the hint shows for 1.5 s
        assertTrue(login.findViewById(R.id.login_toast).isShown() && login.findViewById(R.id.login_toast).getWidth() > 0);
        ((CheckBox) login.findViewById(R.id.tv_user_cb)).setChecked(true);
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_obtain_verification_code)));
        idle();
        for (int i = 0; i < 20 && server.sentCode("13800000009") == null; i++) idle();
        ((EditText) login.findViewById(R.id.et_verification_code_or_password)).setText(server.sentCode("13800000009"));
        assertTrue(PayFixture.touch(login.findViewById(R.id.tv_login)));
        idle();
        for (int i = 0; i < 20 && UserSessionManager.getInstance().getCurrentUser() == null; i++) idle();
        assertEquals("简友0009", UserSessionManager.getInstance().getCurrentUser().nickname);
        Intent complete = PayFixture.nextStarted(CompleteUserInfoActivity.class);
        assertTrue(complete.getBooleanExtra("is_new_user", false));   // not the category choice
        CompleteUserInfoActivity flow = Robolectric.buildActivity(CompleteUserInfoActivity.class, complete).setup().get();
        idle();
        assertTrue(flow.findViewById(R.id.iv_user_portrait).getHeight() > 0);   // tapped to pick a picture
        assertTrue(touchText(flow.getWindow().getDecorView(), "下一步"));
        idle();
        // the categories show once the server has taken the profile
        for (int i = 0; i < 20 && !(flow.findViewById(R.id.category_flow_layout) instanceof ViewGroup g && g.getChildCount() > 0); i++) idle();
        assertTrue(PayFixture.touch(((ViewGroup) flow.findViewById(R.id.category_flow_layout)).getChildAt(0)));
        assertTrue(touchText(flow.getWindow().getDecorView(), "下一步"));
        idle();
        assertTrue(PayFixture.texts(flow.getWindow().getDecorView()).contains("上一步|") && flow.findViewById(R.id.tv_pre_step).getHeight() > 0);
        assertTrue(touchText(flow.getWindow().getDecorView(), "下一步"));
        Intent main = PayFixture.nextStarted(MainActivity.class);
        // the main screen already under the sign-in comes to the top and ends the screens above it, so back leaves the app
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, flow.getPackageManager().resolveActivity(main, 0).activityInfo.launchMode);
    }

    /** A guest who closes the sign-in picks a gender, then interests, which are kept for the device, and enters the app. */
    @Test
    public void aGuestWhoClosesTheSignInPicksInterestsAndEnters() throws Exception {
        assertTrue(PayFixture.touch(open().findViewById(R.id.iv_close)));
        CompleteUserInfoActivity flow = Robolectric.buildActivity(CompleteUserInfoActivity.class,
                PayFixture.nextStarted(CompleteUserInfoActivity.class)).setup().get();
        idle();
        for (int i = 0; i < 20 && flow.getHobbies() == null; i++) idle();  // 下一步 needs the categories the page asked for
        assertTrue(PayFixture.touch(flow.findViewById(R.id.ll_boy)));
        ImageView boy = flow.findViewById(R.id.iv_boy), girl = flow.findViewById(R.id.iv_girl);
        assertNotEquals(((GradientDrawable) girl.getDrawable().getCurrent()).getColor().getDefaultColor(),
                ((GradientDrawable) boy.getDrawable().getCurrent()).getColor().getDefaultColor());   // 男 marked
        assertTrue(touchText(flow.getWindow().getDecorView(), "下一步"));
        idle();
        assertTrue(PayFixture.touch(((ViewGroup) flow.findViewById(R.id.category_flow_layout)).getChildAt(1)));
        assertTrue(touchText(flow.getWindow().getDecorView(), "选好了，进入Haruki"));
        PayFixture.idleUntil(flow::isFinishing);
        StringBuilder chosen = new StringBuilder();
        for (HobbyModel h : HttpClientManager.getApiService().getHobbies().blockingFirst()) if (h.getSelected()) chosen.append(h.getName());
        assertEquals("旅行", chosen.toString());
    }

    @Test
    public void rightPasswordSignsIn() throws Exception {
        Activity login = signIn("password2");
        assertEquals("周二", UserSessionManager.getInstance().getCurrentUser().nickname);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        signIn("password1");
        assertNull(UserSessionManager.getInstance().getCurrentUser());
        assertEquals("手机号/邮箱或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
