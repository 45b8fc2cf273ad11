package com.sybevik.jianshu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sybevik.jianshu.ui.user.userinfo.AvatarWidgetEditorActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jianshu.foundation.bus.BusinessBus;

/** The "user" bus, as the Application registers it: a user's page opens with the id it was given. */
@RunWith(RobolectricTestRunner.class)
public class UserModuleBusAcceptorTest {

    @Test
    public void userBusOpensTheScreenItNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(activity, "user/UserCenterActivity", "7");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("KEY_ID"));

        BusinessBus.post(activity, "user/startAvatarWidgetEdit/");
        assertEquals(AvatarWidgetEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
