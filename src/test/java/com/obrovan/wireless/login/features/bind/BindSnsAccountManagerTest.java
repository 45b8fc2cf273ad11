package com.obrovan.wireless.login.features.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.Accesses;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import kotlin.Unit;

/** The H5 page's WeChat binding: a check-bind request reaches the server and its answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class BindSnsAccountManagerTest {

    public static class Host extends BaseJianShuActivity { }

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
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

    private List<Object> checkBind() throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<Object> answers = new ArrayList<>();
        BindSnsAccountManager.Companion.getInstance(host).requestBindSocialAccount(
                BindSnsAccountManager.Companion.toCheckBindAccountModel("wechat", "", "", "", "code1", "", ""),
                BindSnsAccountManager.REQUEST_TYPE_CHECK_BIND,
                accesses -> { answers.add(accesses); return Unit.INSTANCE; },
                (code, message) -> { answers.add(code); return Unit.INSTANCE; },
                () -> Unit.INSTANCE);
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers;
    }

    @Test
    public void signedInUserGetsTheBoundAccountBack() throws Exception {
        PayFixture.signIn("13800000001", "password1");

        Accesses accesses = (Accesses) checkBind().get(0);
        assertEquals("wechat", accesses.provider);
        assertEquals("林一", accesses.snses.get(0).nickname);
    }

    @Test
    public void signedOutRequestFailsWithTheServersCode() throws Exception {
        assertEquals(2, checkBind().get(0));
    }

    /** A user who cancels the Weibo or QQ sign-in that binding opens gets the screen back. */
    @Test
    public void cancelledSignInDismissesTheProgress() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.setContentView(android.R.layout.simple_list_item_1);   // a shown screen: the progress shows only there
        shadowOf(Looper.getMainLooper()).idle();
        BindSnsAccountManager.Companion.getInstance(host).bindWeiBo(token -> Unit.INSTANCE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BindSnsAccountManager.Companion.getInstance(host).bindQQ((token, openId) -> Unit.INSTANCE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
