package com.obrovan.wireless.group.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The bottom dialog of a report lists the users who made it, from the server, and closes from its close icon. */
@RunWith(RobolectricTestRunner.class)
public class GroupReportGuysListDialogFragmentTest {

    @Test
    public void reportersOfTheReportAreListed() throws Exception {
        List<String> queries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v5/group_manages/children_accusations", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            synchronized (queries) {
                queries.add(query);
            }
            String body = query.contains("max_id=0&") ? "[{\"id\":3,\"user\":{\"id\":8,\"nickname\":\"路人甲\"},"
                    + "\"action_option\":{\"content\":\"广告\"},\"reason\":\"刷屏\"}]" : "[]";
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
            GroupReportGuysListDialogFragment dialog = GroupReportGuysListDialogFragment.Companion.newInstance(9L);
            dialog.show(activity.getSupportFragmentManager(), "guys");
            ShadowLooper.idleMainLooper();
            RecyclerView list = dialog.getDialog().findViewById(R.id.report_guys_recycler_view);
            PayFixture.idleUntil(() -> list.getAdapter().getItemCount() >= 2 && list.getChildCount() > 0
                    && list.getChildAt(0).findViewById(R.id.tv_report_reason).isShown());

            assertEquals("路人甲", ((TextView) list.getChildAt(0).findViewById(R.id.tv_report_people_name)).getText().toString());
            assertEquals("举报类型：广告", ((TextView) list.getChildAt(0).findViewById(R.id.tv_report_type)).getText().toString());
            assertEquals("附加理由：刷屏", ((TextView) list.getChildAt(0).findViewById(R.id.tv_report_reason)).getText().toString());
            assertTrue(queries.get(0), queries.get(0).startsWith("parent_id=9&max_id=0"));

            assertTrue(PayFixture.touch(dialog.getDialog().findViewById(R.id.iv_close)));
            assertFalse(dialog.isAdded());
        } finally {
            ApiHost.setCustomHost(null);
            HttpClientManager.getInstance().reset();
            server.stop(0);
        }
    }
}
