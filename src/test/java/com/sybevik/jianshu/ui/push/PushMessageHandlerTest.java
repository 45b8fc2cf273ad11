package com.sybevik.jianshu.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

    @Test
    public void dailyPickOfATypeTheAppDoesNotKnowIsDropped() {
        Application app = RuntimeEnvironment.getApplication();

        PushMessageHandler.handlePushMessage(app,
                "{\"channel\":\"editors-pick-daily\",\"type\":\"article\",\"object\":{\"id\":1,\"title\":\"春天\"}}");

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
