package com.sybevik.jianshu.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jianshu.foundation.debug.BuildTypeChecker;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

    @Test
    public void dailyPickOfATypeTheAppDoesNotKnowIsDropped() {
        Application app = RuntimeEnvironment.getApplication();

        PushMessageHandler.handlePushMessage(app,
                "{\"channel\":\"editors-pick-daily\",\"type\":\"article\",\"object\":{\"id\":1,\"title\":\"春天\"}}");

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void noteAddedToACollectionIsShownWithItsTitleAndTheCollection() throws Exception {
        ApiServer server = PayFixture.signedIn();
        try {
            Application app = RuntimeEnvironment.getApplication();

            PushMessageHandler.handlePushMessage(app, "{\"notifiable\":{\"type\":\"feed\",\"object\":{\"event\":\"add_note\","
                    + "\"source\":{\"type\":\"Collection\",\"object\":{\"title\":\"读书\"}},"
                    + "\"target\":{\"type\":\"CollectionNote\",\"object\":{\"note\":{\"title\":\"春天\"}}}}}}");

            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1105);
            assertEquals("你文章《春天》 被专题 读书 收录 ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            PayFixture.stop(server);
        }
    }

    @Test
    public void debugBuildShowsTheChatSampleForItsKeyword() {
        Application app = RuntimeEnvironment.getApplication();
        String type = ReflectionHelpers.getStaticField(BuildTypeChecker.class, "packageType");
        ReflectionHelpers.setStaticField(BuildTypeChecker.class, "packageType", "D"); // a debug build
        try {
            PushMessageHandler.handlePushMessage(app,
                    "{\"carson\":1,\"type\":17,\"data\":{\"chat\":{\"last_message_content\":\"chat_message\"}}}");
        } finally {
            ReflectionHelpers.setStaticField(BuildTypeChecker.class, "packageType", type);
        }

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("收到一条新简信", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
