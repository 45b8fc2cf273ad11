package com.sybevik.jianshu.ui.push.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

/** A pushed daily pick is turned into the pick-note notification that opens the article. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest {

    @Test
    public void dailyPickPushShowsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"channel\":\"editors-pick-daily\",\"type\":\"note\","
                + "\"object\":{\"id\":42,\"title\":\"今日精选\",\"desc\":\"春天来了\"}}";
        new HuaweiPushReceiver().onPushMsg(app, payload.getBytes(StandardCharsets.UTF_8), new Bundle());

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 100 && nm.getNotification(1100) == null; i++) {
            Thread.sleep(20);
        }
        Notification n = nm.getNotification(1100);
        assertNotNull(n);
        assertEquals("今日精选", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("42", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("article_id"));
    }
}
