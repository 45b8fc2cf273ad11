package com.sybevik.jianshu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.login.normal.QQAuthorizeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The login screen signs a seeded user in with phone and password against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityServerTest {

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

    @Test
    public void phoneAndPasswordSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_type", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_account)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.et_password)).setText("password2");
        assertTrue(PayFixture.touch(PayFixture.find(activity.getWindow().getDecorView(), "登录")));
        for (int i = 0; i < 500 && UserSessionManager.getInstance().getCurrentUser() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("周二", UserManager.getInstance().getCurrentUser().nickname);
    }

    @Test
    public void qqAuthorizationPageLoadsTheQQAuthorizeUrl() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        QQAuthorizeActivity.start(launcher);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(QQAuthorizeActivity.class, next).setup().get();
        assertEquals("QQ授权登录", ((TextView) page.findViewById(R.id.toolbar_tv)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("https://graph.qq.com/oauth2.0/authorize"));
    }
}
