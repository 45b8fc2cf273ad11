package com.sybevik.jianshu.ui.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mall screen opens for a signed-in user with its share button waiting for the page. */
@RunWith(RobolectricTestRunner.class)
public class ECMallActivityTest {

    @After
    public void tearDown() {
        UserSessionManager.getInstance().clearCurrentUser();
    }

    @Test
    public void theMallOpensWithShareWaitingForThePage() {
        UserRB user = new UserRB();
        user.id = 1;
        user.slug = "lin1";
        UserSessionManager.getInstance().updateUser(user);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ECMallActivity.Companion.start(host);
        ECMallActivity mall = Robolectric.buildActivity(ECMallActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        TextView share = mall.findViewById(R.id.toolbar_add);
        assertEquals("分享", share.getText().toString());
        assertFalse(share.isEnabled());
    }
}
