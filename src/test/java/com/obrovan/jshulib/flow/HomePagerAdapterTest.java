package com.obrovan.jshulib.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FollowMoreFriendActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The end of a feed asks a guest to sign in, and offers a short friend circle more friends. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerAdapterTest {

    @Test
    public void feedEndDependsOnSignInAndTheFriendCircleLength() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomePagerAdapter adapter = new HomePagerAdapter(activity, new RecyclerView(activity), new FeedTraceEvent(FeedTraceEvent.TRACE_FRIEND_FLOW_ALL));
        adapter.setShowEndCreator(true);
        adapter.setItems(new ArrayList<>(Collections.nCopies(9, new Flow())));

        View end = adapter.getEndViewCreator().create(null);
        end.findViewById(R.id.discoverend_forward_login).performClick();
        assertEquals("com.obrovan.wireless.login.features.login.LoginActivityV2",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserRB user = new UserRB();
        user.id = 1;
        UserSessionManager.getInstance().updateUser(user);
        try {
            adapter.getEndViewCreator().create(null).performClick();
            assertEquals(FollowMoreFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            adapter.setItems(new ArrayList<>(Collections.nCopies(10, new Flow())));
            adapter.getEndViewCreator().create(new FrameLayout(activity)).performClick(); // the plain end of the list
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            UserSessionManager.getInstance().clearCurrentUser();
        }
    }

    @Test
    public void aFeedAdRowShowsAndOpensItsLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        HomePagerAdapter adapter = new HomePagerAdapter(activity, list, new FeedTraceEvent(FeedTraceEvent.TRACE_FRIEND_FLOW_ALL));
        Flow ad = new Gson().fromJson("{\"object\":{\"type\":10,\"data\":{\"url\":\"https://www.example.com/ad\"}}}", Flow.class);
        adapter.setItems(new ArrayList<>(Collections.singletonList(ad)));

        BaseRecyclerViewAdapter.ThemeViewHolder row = adapter.createViewHolder(list, ad.getFlowType());
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
