package com.obrovan.wireless.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import org.junit.AfterClass;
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

import jianshu.foundation.AppState;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    /**
     * One host for the whole class: the tracking service keeps the host it was first built with.
     */
    private static HttpServer server;
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void startTrackingHost() throws Exception {
        AppState.setContext(RuntimeEnvironment.getApplication());
        received.clear();
        if (server != null) {
            return;
        }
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
        ApiHost.trackBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopTrackingHost() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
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
}
