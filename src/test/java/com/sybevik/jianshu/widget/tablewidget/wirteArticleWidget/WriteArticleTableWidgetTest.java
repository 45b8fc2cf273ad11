package com.sybevik.jianshu.widget.tablewidget.wirteArticleWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.obrovan.wireless.editor.v19.EditorV19Activity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** The write-an-article home-screen widget shows the writer's counts from the server and opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class WriteArticleTableWidgetTest {

    private ApiServer server;

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void showsTheWritersCountsAndATapOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
        PayFixture.signIn("13800000002", "password2");

        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WriteArticleTableWidget.class, R.layout.widget_write_article);
        String text = "";
        for (int i = 0; i < 300 && !text.startsWith("共"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(id);
            text = ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.tv_write_userinfo)).getText().toString();
        }
        assertTrue(text, text.startsWith("共2篇公开文章 写了"));

        new WriteArticleTableWidget().onReceive(app, new Intent(WriteArticleTableWidget.ACTION_DAILY_UPDATE_ACTION)
                .putExtra(WriteArticleTableWidget.INTENT_EXTRAS_ACTION, WriteArticleTableWidget.ACTION_WIDGET_ACTION_UPDATE_JUMP));
        assertEquals(EditorV19Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
