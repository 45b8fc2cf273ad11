package com.obrovan.wireless.group.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.wireless.group.home.adapter.GroupCenterDiscoverAdapter;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The island tab's discovery page asks the server for its banners and feed and shows the topic notices as its first row. */
@RunWith(RobolectricTestRunner.class)
public class GroupCenterDiscoverFragmentTest {

    @Test
    public void topicNoticesFromTheServerAreTheFirstRow() throws Exception {
        List<String> paths = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (paths) {
                paths.add(path);
            }
            String body = path.endsWith("/group_squares/notices")
                    ? "[{\"image_url\":\"\",\"content\":\"本周话题：读书\",\"url\":\"https://example.com/t\"}]" : "[]";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        ApiHost.setCustomHost("http://127.0.0.1:" + server.getAddress().getPort());
        HttpClientManager.getInstance().reset();
        try {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            controller.get().setTheme(com.obrovan.haruki.R.style.theme_day);
            AppCompatActivity activity = controller.setup().get();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, GroupCenterDiscoverFragment.Companion.newInstance()).commitNow();
            RecyclerView list = activity.findViewById(R.id.common_recycler);
            PayFixture.idleUntil(() -> list.getChildCount() > 0 && !list.hasPendingAdapterUpdates()
                    && list.getChildViewHolder(list.getChildAt(0)).getItemViewType() == GroupCenterDiscoverAdapter.CONST_TYPE_SMALL_BANNER);

            assertEquals(GroupCenterDiscoverAdapter.CONST_TYPE_SMALL_BANNER, list.getAdapter().getItemViewType(0));
            View row = list.getChildAt(0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_view_root).getVisibility());
            assertEquals(1, ((RecyclerView) row.findViewById(R.id.rv_topic_list)).getAdapter().getItemCount());
            assertTrue(paths.toString(), paths.contains("/v5/group_squares/notices") && paths.contains("/v5/group_squares/discovery"));
        } finally {
            ApiHost.setCustomHost(null);
            HttpClientManager.getInstance().reset();
            server.stop(0);
        }
    }
}
