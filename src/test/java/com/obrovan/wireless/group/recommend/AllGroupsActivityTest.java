package com.obrovan.wireless.group.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import jianshu.foundation.bus.BusinessBus;

/** "All islands" (the bus's group/startAllGroup/) lists the server's islands; a row opens that island's page. */
@RunWith(RobolectricTestRunner.class)
public class AllGroupsActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        ApiHost.setCustomHost(null);
        HttpClientManager.getInstance().reset();
        server.stop();
    }

    @Test
    public void serverIslandsAreListedAndOneOpens() throws Exception {
        server = new ApiServer().start();
        ApiHost.setCustomHost(server.url());
        HttpClientManager.getInstance().reset();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBus.post(host, "group/startAllGroup/");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AllGroupsActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AllGroupsActivity.class, started).setup().get();
        RecyclerView list = page.findViewById(R.id.group_recommend_recyclerView);
        // the list's end (没有更多了) shows once its next page came back empty: the list lays out no more
        PayFixture.idleUntil(() -> page.findViewById(R.id.text_end_tag) != null && page.findViewById(R.id.text_end_tag).isShown());

        TextView first = list.getChildAt(0).findViewById(R.id.tv_group_recommend_item_name);
        TextView second = list.getChildAt(1).findViewById(R.id.tv_group_recommend_item_name);
        assertEquals("读书岛 摄影岛", first.getText() + " " + second.getText());
        assertTrue(PayFixture.touch(list.getChildAt(0)));
        assertEquals(GroupMainPageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
