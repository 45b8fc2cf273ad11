package com.obrovan.wireless.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrovan.wireless.tracker.event.EventUploader;
import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;
import com.sybevik.jianshu.core.http.log.LogEvent;
import com.sybevik.jianshu.core.http.models.IStatisticsData;
import com.sybevik.jianshu.core.http.models.flow.TrackingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.bus.BusinessBus;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private HttpServer server;
    private String apiBaseUrl, trackBaseUrl;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /** Log batches (/v2/admin/app_logs), which the app also posts for its own API calls. */
    private final BlockingQueue<String> logs = new LinkedBlockingQueue<>();

    @Before
    public void startHosts() throws Exception {
        // One uploader a process: a fresh one, so the events that earlier tests queued are not in this test's batches.
        Field uploader = EventUploader.class.getDeclaredField("instance");
        uploader.setAccessible(true);
        uploader.set(null, null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String path = exchange.getRequestURI().getPath();
            (path.endsWith("admin/app_logs") ? logs : received).add(path + " " + body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            // No pooled connections: a reused one that the server already dropped makes the client send again.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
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

    /** The next event of this name; the app's own events and requests (e.g. its start-up ones) are passed over. */
    private JsonObject nextEvent(String name, int seconds) throws InterruptedException {
        String request;
        while ((request = received.poll(seconds, TimeUnit.SECONDS)) != null) {
            if (request.startsWith("/v1/events ")) {
                JsonObject event = JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject();
                if (name.equals(event.get("event").getAsString())) {
                    return event;
                }
            }
        }
        return null;
    }

    private JsonObject nextEvent(String name) throws InterruptedException {
        JsonObject event = nextEvent(name, 10);
        assertTrue("no " + name + " event reached the tracking host", event != null);
        return event;
    }

    @Test
    public void eventReachesTheTrackingHostWithItsProperties() throws Exception {
        EventTracker.trackContextListEvent(RuntimeEnvironment.getApplication(), "click_object_search",
                EventTracker.toStringList("origin", "type"), EventTracker.toList("专题"));

        JsonObject data = nextEvent("click_object_search").getAsJsonObject("event_data");
        assertEquals("专题", data.get("origin").getAsString());
        // A key without a value is left out.
        assertTrue(!data.has("type"));
    }

    @Test
    public void builderSendsOnlyTheFieldsThatWereSet() throws Exception {
        EventTracker.newAnalysisParams("set_gender").genderNew("女").position(-1).send();

        JsonObject data = nextEvent("set_gender").getAsJsonObject("event_data");
        assertEquals("女", data.get("gender_new").getAsString());
        assertTrue(!data.has("position"));
    }

    @Test
    public void logEventsFromTheBusAreUploadedInBatchesOfSix() throws Exception {
        for (int i = 0; i < 6; i++) {
            LogEvent.Builder builder = new LogEvent.Builder();
            builder.setEventKey("key" + i);
            BusinessBus.post(RuntimeEnvironment.getApplication(), "tracker/trackEvent", builder.build());
        }
        // The app's logs of its own API calls may share these batches: every batch holds six, until all six keys are sent.
        Set<String> keys = new HashSet<>();
        while (keys.size() < 6) {
            String request = logs.poll(10, TimeUnit.SECONDS);
            assertTrue("no log batch was uploaded with " + keys, request != null);
            JsonArray batch = JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject().getAsJsonArray("logs");
            assertEquals(6, batch.size());
            for (int i = 0; i < batch.size(); i++) {
                JsonObject log = batch.get(i).getAsJsonObject();
                if (log.has("log_type_key") && log.get("log_type_key").getAsString().matches("key[0-5]")) {
                    keys.add(log.get("log_type_key").getAsString());
                }
            }
        }
    }

    @Test
    public void aBannerClickRequestsItsMonitorClickUrls() throws Exception {
        com.sybevik.jianshu.core.http.models.flow.Mon mon = new com.google.gson.Gson().fromJson(
                "{\"click_urls\":[\"" + ApiHost.trackBaseUrl + "/mon/click?id=3\"],\"impression_urls\":[\"" + ApiHost.trackBaseUrl + "/mon/imp\"]}",
                com.sybevik.jianshu.core.http.models.flow.Mon.class);
        MonitorReporter.report(mon);
        String request;
        do {
            request = received.poll(10, TimeUnit.SECONDS);
        } while (request != null && request.startsWith("/v1/events "));
        assertEquals("/mon/click ", request);
    }

    @Test
    public void sameImpressionIsReportedOnce() throws Exception {
        IStatisticsData item = new IStatisticsData() {
            private final TrackingData data = new TrackingData();
            @Override public TrackingData getStatisticsData() { return data; }
            @Override public List<String> getImpUrls() { return null; }
            @Override public String getImpId() { return "imp-" + System.nanoTime(); }
            @Override public List<String> getClickUrls() { return null; }
        };
        String impId = item.getImpId();
        IStatisticsData sameItem = new IStatisticsData() {
            @Override public TrackingData getStatisticsData() { return item.getStatisticsData(); }
            @Override public List<String> getImpUrls() { return null; }
            @Override public String getImpId() { return impId; }
            @Override public List<String> getClickUrls() { return null; }
        };
        TrackingReporter.reportImpressionUrls(sameItem);
        TrackingReporter.reportImpressionUrls(sameItem);

        JsonObject event = nextEvent("com.obrovan.event.Engagement");
        assertEquals("ad_exposure", event.getAsJsonObject("event_data").get("action").getAsString());
        assertEquals(null, nextEvent("com.obrovan.event.Engagement", 1));
    }

    @Test
    public void feedbackLinkBecomesAnEngagementEventOnlyWithTags() {
        String payload = "{\"batch_id\":\"b1\",\"placement\":\"feed\",\"props\":{\"item_id\":\"7\"}}";
        String url = "https://tr.example/feedback?v=" + Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Map<String, String> tags = new HashMap<>();
        tags.put("reason", "不感兴趣");

        Map<String, Object> event = QianEventReporter.QianEventBuilder.feedback(url, new HashMap<>(tags)).build();
        Map<?, ?> data = (Map<?, ?>) event.get("event_data");
        assertEquals("feed", data.get("placement"));
        assertEquals("b1", data.get("batch_id"));
        assertEquals("7", ((Map<?, ?>) data.get("props")).get("item_id"));
        assertEquals(tags, data.get("feedbacks"));

        assertTrue(QianEventReporter.QianEventBuilder.feedback(url, null).isInvalid());
    }
}
