package com.sybevik.jianshu.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.sybevik.jianshu.core.http.models.TimelineRB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void likedNotePushIsShownAsALikeNotification() {
        Application app = RuntimeEnvironment.getApplication();
        TimelineRB rb = new Gson().fromJson("{\"event\":\"like_something\","
                + "\"source\":{\"type\":\"User\",\"object\":{\"nickname\":\"小明\"}},"
                + "\"target\":{\"type\":\"Note\",\"object\":{\"title\":\"春天\"}}}", TimelineRB.class);

        NotificationHelper.showTimelineNotification(app, "user-like_something-note", rb, false);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1102);
        assertEquals("收到了新的喜欢", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("小明 喜欢了你的文章《春天》", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
