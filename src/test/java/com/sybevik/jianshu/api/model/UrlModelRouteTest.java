package com.sybevik.jianshu.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlModelRouteTest {

    @Test
    public void userLinkOpensTheUserScreenWithTheSlug() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UrlRouter.route("https://www.notes.example/u/abc123/", activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", next.getStringExtra("KEY_ID"));
    }
}
