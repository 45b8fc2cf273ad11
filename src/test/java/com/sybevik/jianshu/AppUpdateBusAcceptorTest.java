package com.sybevik.jianshu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.endpoint.ApiHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DeviceUtil;

/**
 * The "appUpdate" bus acceptor: outside the settings page a newer
 * release on the server is handed to the caller as "1001" with its version; on the settings page the
 * same release gives the "up to date" toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateBusAcceptorTest {

    private HttpServer server;
    private String apiBaseUrl;
    private String release;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/admin/app_release", exchange -> {
            byte[] answer = release.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        apiBaseUrl = ApiHost.apiBaseUrl;
        ApiHost.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpClientManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ApiHost.apiBaseUrl = apiBaseUrl;
        HttpClientManager.getInstance().reset();
    }

    private Object[] check() throws Exception {
        Object[][] result = new Object[1][];
        Context context = RuntimeEnvironment.getApplication();
        BusinessBus.postByCallback(context, "appUpdate/checkSettingUpdate",
                (code, args) -> result[0] = new Object[]{code, args[0]}, false);
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return result[0];
    }

    @Test
    public void newerReleaseIsHandedToTheCaller() throws Exception {
        release = "{\"version\":\"99.0.0\",\"build\":990000}";
        assertArrayEquals(new Object[]{"1001", "99.0.0"}, check());
    }

    @Test
    public void settingsCheckOnTheSameReleaseSaysItIsUpToDate() throws Exception {
        release = "{\"version\":\"" + DeviceUtil.getVersionName() + "\",\"build\":0}";
        BusinessBus.post(RuntimeEnvironment.getApplication(), "appUpdate/checkSettingUpdate");
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
