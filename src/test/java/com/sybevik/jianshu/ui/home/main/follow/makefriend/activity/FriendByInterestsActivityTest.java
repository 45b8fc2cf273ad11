package com.sybevik.jianshu.ui.home.main.follow.makefriend.activity;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.signIn;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.subscribe.SocialFixture;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding friends by interest: the interests chosen list the others who chose them. */
@RunWith(RobolectricTestRunner.class)
public class FriendByInterestsActivityTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void chosenInterestListsItsOtherReaders() throws Exception {
        signIn(2); // 周二 likes travel
        HttpClientManager.getApiService().followHobbies(Collections.singletonList("travel")).blockingFirst();
        signIn(1);
        FriendByInterestsActivity page = open(FriendByInterestsActivity.class, FriendByInterestsActivity.Companion::launch);
        shows(page, "旅行|");
        assertTrue(PayFixture.touch(((RecyclerView) page.findViewById(R.id.interest_recycle)).getChildAt(1).findViewById(R.id.iv_interest)));
        assertTrue(PayFixture.touch(page.findViewById(R.id.interest_next)));
        FriendByInterestsResultActivity result = Robolectric.buildActivity(FriendByInterestsResultActivity.class,
                PayFixture.nextStarted(FriendByInterestsResultActivity.class)).setup().get();
        shows(result, "周二|");
        assertTrue(result.findViewById(R.id.tv_nickname).getWidth() > 0);  // the name column beside the avatar
    }
}
