package com.sybevik.jianshu.widget.tablewidget.dailydiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/** The home-screen daily-writing widget asks the API server for the signed-in user's streak and shows it. */
@RunWith(RobolectricTestRunner.class)
public class DailyUpdateTableWidgetTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void signedInUserSeesTodaysStatusAndStreak() throws Exception {
        PayFixture.signIn("13800000002", "password2");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(DailyUpdateTableWidget.class, R.layout.widget_daily_update_middle);
        String status = "";
        for (int i = 0; i < 100 && status.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
            status = ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_middle_update_status)).getText().toString();
        }
        View view = widgets.getViewFor(id);
        assertEquals(DailyUpdateTableWidget.DAILY_STATUS_ACCOMPLISHED, status);
        assertEquals("1", ((TextView) view.findViewById(R.id.tv_middle_count)).getText().toString());
    }
}
