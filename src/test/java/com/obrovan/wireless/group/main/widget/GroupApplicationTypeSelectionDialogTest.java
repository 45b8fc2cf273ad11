package com.obrovan.wireless.group.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.group.R;
import com.obrovan.wireless.articleV2.EmptyActivity;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class GroupApplicationTypeSelectionDialogTest {

    @Test
    public void categoriesFromTheServerArePickedAndSubmitted() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("v5/group_categories")
                    ? "{\"total_count\":2,\"categories\":[{\"id\":3,\"name\":\"读书\"},{\"id\":5,\"name\":\"电影\"}]}"
                    : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String apiBaseUrl = ApiHost.apiBaseUrl;
        ApiHost.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpClientManager.getInstance().reset();
        try {
            EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
            GroupApplicationTypeSelectionDialog dialog = GroupApplicationTypeSelectionDialog.Companion.newInstance();
            Object[] picked = new Object[2];
            dialog.setMTypeSelectedIdChangeListener((id, name) -> {
                picked[0] = id;
                picked[1] = name;
                return Unit.INSTANCE;
            });
            dialog.show(activity);

            RecyclerView list = null;
            for (int i = 0; i < 100 && (list == null || list.findViewHolderForAdapterPosition(1) == null); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                View root = dialog.getView();
                list = root == null ? null : root.findViewById(R.id.ry_tagview);
            }
            assertNotNull("the categories never showed", list.findViewHolderForAdapterPosition(1));
            // the list asks for pages while its footer shows; a page arriving rebuilds the rows a touch is on
            PayFixture.settle();
            assertTrue(PayFixture.touch(list.findViewHolderForAdapterPosition(1).itemView));
            assertTrue(PayFixture.touch(dialog.getView().findViewById(R.id.tv_submit)));

            assertEquals(5L, picked[0]);
            assertEquals("电影", picked[1]);
        } finally {
            server.stop(0);
            ApiHost.apiBaseUrl = apiBaseUrl;
            HttpClientManager.getInstance().reset();
        }
    }
}
