package com.sybevik.jianshu.ui.messages;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.signIn;
import static org.junit.Assert.assertEquals;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.ui.messages.chat.MyFriendsListActivity;
import com.sybevik.jianshu.ui.subscribe.SocialFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages: the new followers page, and the friends to start a chat with. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreensTest {

    @Rule
    public final SocialFixture stand = new SocialFixture();

    @Test
    public void followsPageListsTheNewFollower() throws Exception {
        long lin = signIn(1).id;
        signIn(2); // 周二 follows 林一
        HttpClientManager.getApiService().followUser(lin + "").blockingFirst();
        signIn(1);
        shows(open(InteractiveMessageActivity.class, host -> InteractiveMessageActivity.start(host, NotificationTypes.TYPES.FOLLOW)), "周二|");
    }

    @Test
    public void chatFriendsListShowsTheFollowedOnce() throws Exception {
        HttpClientManager.getApiService().followUser("zhou2").blockingFirst();
        // each next page is asked by a further page= on the same address
        String shown = shows(open(MyFriendsListActivity.class, host -> MyFriendsListActivity.start(host, null)), "周二|", "没有更多了|");
        assertEquals(shown, 2, shown.split("周二\\|", -1).length);
    }
}
