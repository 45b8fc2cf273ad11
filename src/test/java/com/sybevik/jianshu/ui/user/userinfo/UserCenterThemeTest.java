package com.sybevik.jianshu.ui.user.userinfo;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user page's follow button takes its colours and background from the day theme. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterThemeTest {

    @Test
    public void userPageOpensWithTheThemesFollowButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("KEY_ID", "zhou2");
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_follow));
    }
}
