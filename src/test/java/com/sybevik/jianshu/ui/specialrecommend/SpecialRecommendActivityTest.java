package com.sybevik.jianshu.ui.specialrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.view.flowlayout.TagFlowLayout;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.jspay.PayFixture;
import com.sybevik.jianshu.ui.specialrecommend.recommenduser.RecommendUserAdapter;
import com.sybevik.jianshu.ui.specialrecommend.recommenduser.RecommendUsersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** The new user's topic picker subscribes the chosen topic, then the users of that topic are followed in one request. */
@RunWith(RobolectricTestRunner.class)
public class SpecialRecommendActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PayFixture.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        PayFixture.stop(server);
    }

    private void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void chosenTopicLeadsToItsWritersWhoAreFollowed() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SpecialRecommendActivity.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        SpecialRecommendActivity topics = Robolectric.buildActivity(SpecialRecommendActivity.class, started).setup().get();
        TagFlowLayout tags = topics.findViewById(R.id.tag_flow_layout);
        idleUntil(() -> tags.getChildCount() > 0 && tags.getChildAt(0).isShown() && tags.getChildAt(0).getWidth() > 0);
        assertEquals("读书", ((TextView) tags.getChildAt(0)).getText().toString());

        while (shadowOf(topics).getNextStartedActivityForResult() != null) ;
        assertTrue(PayFixture.touch(tags.getChildAt(0)));
        assertTrue(PayFixture.touch(topics.findViewById(R.id.btn_next_step)));
        idleUntil(() -> shadowOf(topics).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(topics).getNextStartedActivityForResult().intent;
        assertEquals(RecommendUsersActivity.class.getName(), next.getComponent().getClassName());

        RecommendUsersActivity users = Robolectric.buildActivity(RecommendUsersActivity.class, next).setup().get();
        RecyclerView list = users.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("周二", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // 全选 takes the three blank rows that end the list too
        idleUntil(() -> ((RecommendUserAdapter) list.getAdapter()).getAllItems().size() == 4);
        assertEquals(4, ((RecommendUserAdapter) list.getAdapter()).getAllItems().size());
        assertTrue(PayFixture.touch(users.findViewById(R.id.ll_selected)));
        assertTrue(PayFixture.touch(users.findViewById(R.id.btn_next_step)));
        idleUntil(users::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        assertTrue(HttpClientManager.getApiService().getRecommendedUsers(new java.util.ArrayList<String>(), new HashMap<String, Object>())
                .blockingFirst().stream().noneMatch(u -> "周二".equals(u.nickname)));  // followed: only the site's account is left
    }
}
