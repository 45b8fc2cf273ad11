package com.obrovan.jshulib.downloadservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.sybevik.jianshu.core.http.models.ad.ADApkInfo;
import com.sybevik.jianshu.core.http.models.ad.ADExt;
import com.sybevik.jianshu.core.http.models.ad.DownloadState;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] apk = {9, 8, 7, 6, 5, 4};

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of the first app that asked it, across tests
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.createContext("/gone.apk", exchange -> {
            exchange.sendResponseHeaders(404, 9);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("not found".getBytes());
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ADApkInfo download(String url, File target) throws Exception {
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("url", url).putExtra("filePath", target.getPath())
                .putExtra("appName", "Demo"));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ADApkInfo info = ApkInfoCache.getApkInfo(url);
            if (info == null || info.getDownloadState() == DownloadState.SUCCESS) {
                return info;
            }
            Thread.sleep(50);
        }
        return ApkInfoCache.getApkInfo(url);
    }

    @Test
    public void downloadsTheApkIntoTheGivenFile() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "app.apk");
        ADApkInfo info = download("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", target);
        assertEquals(DownloadState.SUCCESS, info.getDownloadState());
        assertEquals(target.getPath(), info.getFilePath());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void unreachableServerForgetsTheEntryAndTheFile() throws Exception {
        File target = new File(tmp.getRoot(), "gone.apk");
        Files.write(target.toPath(), new byte[]{1});
        int port = server.getAddress().getPort();
        server.stop(0);
        assertNull(download("http://127.0.0.1:" + port + "/app.apk", target));
        assertFalse(target.exists());
    }

    @Test
    public void anErrorPageIsNotSavedAsTheApk() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "gone.apk");
        assertNull(download("http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk", target));
        assertFalse(target.exists());
    }

    @Test
    public void twoDownloadsQueuedBackToBackKeepTheirOwnEntries() throws Exception {
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        File first = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "first.apk");
        ADExt firstAd = new ADExt();
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().get();
        service.onHandleIntent(new Intent().putExtra("url", host + "/app.apk").putExtra("filePath", first.getPath())
                .putExtra("appName", "One").putExtra("ad_ext", firstAd));
        service.onHandleIntent(new Intent().putExtra("url", host + "/gone.apk")
                .putExtra("filePath", new File(tmp.getRoot(), "second.apk").getPath()).putExtra("appName", "Two")
                .putExtra("ad_ext", new ADExt()));
        ADApkInfo info = null;
        for (int i = 0; i < 100 && (info == null || info.getDownloadState() != DownloadState.SUCCESS); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            info = ApkInfoCache.getApkInfo(host + "/app.apk");
        }
        assertEquals(first.getPath(), info == null ? null : info.getFilePath());
        assertSame(firstAd, info.getAdExt());
    }
}
