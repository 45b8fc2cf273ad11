package com.sybevik.jianshu.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.articleV2.comment.ArticleCommentDetailActivity;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.h5.ECMallActivity;
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.EditUserInfoActivityNew;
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

    @Test
    public void commentLinkOpensTheCommentAndOneWithoutANumberOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UrlRouter.route("https://www.notes.example/comments/42/", activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleCommentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, next.getLongExtra("KEY_ID", 0));

        assertTrue(UrlRouter.route("https://www.notes.example/p/abc123/comments/latest/", activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void profileAndMallLinksOpenTheirScreensForASignedInUser() {
        UserRB user = new UserRB();
        user.id = 1;
        UserSessionManager.getInstance().updateUser(user);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            assertTrue(UrlRouter.route("https://www.notes.example/settings/profile/", activity));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(EditUserInfoActivityNew.class.getName(), next.getComponent().getClassName());

            assertTrue(UrlRouter.route("https://www.notes.example/doutui_mall/", activity));
            assertEquals(ECMallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            UserSessionManager.getInstance().clearCurrentUser();
        }
    }
}
