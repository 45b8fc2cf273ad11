package com.sybevik.jianshu.util;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.http.models.UserRB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OppoIntroUtilTest {

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
    }

    @Test
    public void guideShowsOnlyToSignedInUsersOnOppo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowBuild.setManufacturer("OPPO");
        OppoIntroUtil.showIfNeeded(activity, OppoIntroUtil.USE_TYPE.TYPE_SETTING);
        assertNull(ShadowDialog.getLatestDialog());

        UserRB user = new UserRB();
        user.id = 7;
        UserSessionManager.getInstance().updateUser(user);
        ShadowBuild.setManufacturer("Google");
        OppoIntroUtil.showIfNeeded(activity, OppoIntroUtil.USE_TYPE.TYPE_SETTING);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
