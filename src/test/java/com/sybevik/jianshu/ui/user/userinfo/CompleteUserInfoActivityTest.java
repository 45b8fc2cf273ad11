package com.sybevik.jianshu.ui.user.userinfo;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.HobbyModel;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.SocialFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import jianshu.foundation.bus.BusinessBus;

/** Completing one's profile: the gender beside the birthday wheel, and the interests chosen. */
@RunWith(RobolectricTestRunner.class)
public class CompleteUserInfoActivityTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void genderChosenBesideTheBirthdayWheelIsSaved() throws Exception {
        CompleteUserInfoActivity page = open(CompleteUserInfoActivity.class, host -> BusinessBus.post(host, "mainApps/complete_user_info", false));
        shows(page, "1990|1|1|");
        assertTrue(PayFixture.touch(page.findViewById(R.id.ll_boy)));
        assertTrue(PayFixture.touch(page.findViewById(R.id.tv_next_step)));
        PayFixture.idleUntil(page::isFinishing);
        assertEquals(Integer.valueOf(1), HttpClientManager.getApiService().getUserById("lin1").blockingFirst().gender);
    }

    @Test
    public void interestsChosenAreKept() throws Exception {
        CompleteUserInfoActivity page = open(CompleteUserInfoActivity.class, host -> BusinessBus.post(host, "mainApps/check_category_choice"));
        shows(page, "旅行|");
        assertTrue(PayFixture.touch(((ViewGroup) page.findViewById(R.id.category_flow_layout)).getChildAt(1)));
        assertTrue(PayFixture.touch(page.findViewById(R.id.tv_enter)));
        PayFixture.idleUntil(page::isFinishing);
        StringBuilder chosen = new StringBuilder();
        for (HobbyModel h : HttpClientManager.getApiService().getHobbies().blockingFirst()) if (h.getSelected()) chosen.append(h.getName());
        assertEquals("旅行", chosen.toString());
    }
}
