package com.sybevik.jianshu.ui.login.normal.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks;
import com.sybevik.jianshu.ui.login.normal.contract.LoginContract;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The login presenter signs in against the API server stand-in; wrong passwords and empty fields don't sign in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterServerTest {

    private ApiServer server;
    private Activity activity;

    /** The password screen as the presenter sees it. */
    static class Screen implements LoginPresenter.LoginCallback, LoginCallbacks.LoginView, LoginContract.Listener {
        String account, password, toast;
        UserRB user;
        boolean loading;
        public void onWechatAuthReceived(String code) { }
        public void setLoginType(int type) { }
        public SsoHandler getSsoHandler() { return null; }
        public void onLoginSuccess(Activity activity, UserRB u, int fromFlag) { user = u; }
        public void setUiListener(IUiListener listener) { }
        public void showLoading() { loading = true; }
        public void hideLoading() { loading = false; }
        public void setPresenter(BasePresenter presenter) { }
        public void showToast(String t) { toast = t; }
        public LoginCallbacks.PresenterView getPresenter() { return null; }
        public View getContentView() { return null; }
        public String getAccount() { return account; }
        public String getPassword() { return password; }
        public void onOptionSelected(int type) { }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    private Screen login(String account, String password) throws Exception {
        Screen screen = new Screen();
        screen.account = account;
        screen.password = password;
        new LoginPresenter(screen).login(activity);
        for (int i = 0; i < 500 && screen.loading; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return screen;
    }

    @Test
    public void seedUserSignsIn() throws Exception {
        Screen screen = login("13800000001", "password1");
        assertEquals(1L, screen.user.id);
        assertTrue(screen.user.mobile_token != null && !screen.user.mobile_token.isEmpty());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsDoNotSignIn() throws Exception {
        Screen wrong = login("13800000001", "nope");
        assertNull(wrong.user);
        assertEquals(false, wrong.loading);

        Screen empty = login("13800000001", "");
        assertNull(empty.user);
        assertEquals("请输入账号和密码", empty.toast);
    }
}
