package com.obrovan.wireless.topic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrovan.group.R;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.models.TopicModel;
import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditTopicActivityTest {

    @Test
    public void editedIntroIsSentAndHandedBack() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
            }
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String apiBaseUrl = ApiHost.apiBaseUrl;
        ApiHost.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpClientManager.getInstance().reset();
        try {
            TopicModel topic = new TopicModel(9L, "t9", "读书会", "旧的介绍", 3, null, null, "");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTopicActivity.class).putExtra("KEY_DATA", topic);
            EditTopicActivity activity = Robolectric.buildActivity(EditTopicActivity.class, intent).setup().get();

            EditText title = (EditText) activity.findViewById(R.id.et_topic_title);
            EditText desc = (EditText) activity.findViewById(R.id.et_topic_desc);
            assertEquals("读书会", title.getText().toString());
            assertFalse(title.isEnabled());
            assertEquals("旧的介绍", desc.getText().toString());

            desc.setText("新的介绍");
            PayFixture.idleUntil(() -> activity.findViewById(R.id.tv_action_right).isShown() && activity.findViewById(R.id.tv_action_right).getWidth() > 0);
            assertTrue(PayFixture.touch(activity.findViewById(R.id.tv_action_right)));
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            TopicModel result = (TopicModel) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_DATA");
            assertEquals("新的介绍", result.getIntro());
            synchronized (requests) {
                // other code of the app (trackers, ads) may reach the same host: only the topic's requests count;
                // the HTTP client sends a request again when a pooled connection fails, so it may come twice
                requests.removeIf(r -> !r.split(" ")[1].contains("/group_topics/"));
                assertFalse(requests.isEmpty());
                for (String r : requests) assertTrue(r, r.startsWith("PUT /v5/group_topics/9 desc="));
            }
        } finally {
            server.stop(0);
            ApiHost.apiBaseUrl = apiBaseUrl;
            HttpClientManager.getInstance().reset();
        }
    }
}
