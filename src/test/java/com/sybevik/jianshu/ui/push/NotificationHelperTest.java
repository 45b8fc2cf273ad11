package com.sybevik.jianshu.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.messages.InteractiveMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

        // Tapping it opens the likes list.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InteractiveMessageActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        InteractiveMessageActivity screen = Robolectric.buildActivity(InteractiveMessageActivity.class, tap).setup().get();
        assertEquals(NotificationTypes.TYPES.LIKE, screen.getSupportFragmentManager().getFragments().get(0).getArguments().getSerializable("KEY_TYPE"));
    }
}
