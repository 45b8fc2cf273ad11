package com.obrovan.wireless.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.log.LogEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.bus.BusinessBusManager;

import jianshu.foundation.AppState;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private HttpServer server;
    private String apiBaseUrl, trackBaseUrl;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void startHosts() throws Exception {
        AppState.setContext(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received.add(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8.name()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        apiBaseUrl = ApiHost.apiBaseUrl;
        trackBaseUrl = ApiHost.trackBaseUrl;
        ApiHost.trackBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        ApiHost.apiBaseUrl = ApiHost.trackBaseUrl;
        HttpClientManager.getInstance().reset();
    }

    @After
    public void stopHosts() {
        server.stop(0);
        ApiHost.apiBaseUrl = apiBaseUrl;
        ApiHost.trackBaseUrl = trackBaseUrl;
        HttpClientManager.getInstance().reset();
    }

    private JsonObject nextEvent() throws InterruptedException {
        String request = received.poll(10, TimeUnit.SECONDS);
        assertTrue("no event reached the tracking host", request != null);
        assertTrue(request, request.startsWith("/v1/events "));
        return JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject();
    }

    @Test
    public void eventReachesTheTrackingHostWithItsProperties() throws Exception {
        EventTracker.trackContextListEvent(RuntimeEnvironment.getApplication(), "click_object_search",
                EventTracker.toStringList("origin", "type"), EventTracker.toList("专题"));

        JsonObject event = nextEvent();
        assertEquals("click_object_search", event.get("event").getAsString());
        JsonObject data = event.getAsJsonObject("event_data");
        assertEquals("专题", data.get("origin").getAsString());
        // A key without a value is left out.
        assertTrue(!data.has("type"));
    }

    @Test
    public void builderSendsOnlyTheFieldsThatWereSet() throws Exception {
        EventTracker.newAnalysisParams("set_gender").genderNew("女").position(-1).send();

        JsonObject data = nextEvent().getAsJsonObject("event_data");
        assertEquals("女", data.get("gender_new").getAsString());
        assertTrue(!data.has("position"));
    }

    @Test
    public void logEventsFromTheBusAreUploadedInBatchesOfSix() throws Exception {
        BusinessBusManager.init();
        for (int i = 0; i < 6; i++) {
            LogEvent.Builder builder = new LogEvent.Builder();
            builder.setEventKey("key" + i);
            BusinessBus.post(RuntimeEnvironment.getApplication(), "tracker/trackEvent", builder.build());
        }
        // Events left in the queue by earlier tests only move the batch earlier: one request of six.
        String request = received.poll(10, TimeUnit.SECONDS);
        assertTrue("no log batch was uploaded", request != null && request.contains("admin/app_logs "));
        JsonObject body = JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject();
        assertEquals(6, body.getAsJsonArray("logs").size());
        assertEquals(null, received.poll(1, TimeUnit.SECONDS));
    }
}
