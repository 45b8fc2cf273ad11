package com.obrovan.wireless;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obrovan.haruki.R;
import com.obrovan.wireless.editor.v19.EditorV19Activity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The user tab's write button reaches the "editor" bus, which opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorBusAcceptorTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void theWriteButtonOpensTheEditor() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        tab.setTheme(R.style.ThemeDayOpaque);
        LayoutInflater.from(tab).inflate(R.layout.item_user_page_top, new FrameLayout(tab)).findViewById(R.id.iv_write_article).performClick();
        assertEquals(EditorV19Activity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
