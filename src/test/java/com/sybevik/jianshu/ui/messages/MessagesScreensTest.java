package com.sybevik.jianshu.ui.messages;

import static com.sybevik.jianshu.ui.subscribe.SocialFixture.open;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.shows;
import static com.sybevik.jianshu.ui.subscribe.SocialFixture.signIn;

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
    public void chatFriendsListShowsTheFollowed() throws Exception {
        HttpClientManager.getApiService().followUser("zhou2").blockingFirst();
        shows(open(MyFriendsListActivity.class, host -> MyFriendsListActivity.start(host, null)), "周二|");
    }
}
