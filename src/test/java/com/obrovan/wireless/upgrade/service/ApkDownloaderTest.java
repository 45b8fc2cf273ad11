package com.obrovan.wireless.upgrade.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A silent update download keeps the APK only when its SHA-256 matches the release's. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

    private final byte[] apk = "PK fake apk body".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;

    @Before
    public void serveApk() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/haruki.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private File download(String sha256) throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "newReleaseApk");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/haruki.apk";
        CountDownLatch done = new CountDownLatch(1);
        ApkDownloader downloader = new ApkDownloader();
        downloader.init(RuntimeEnvironment.getApplication(), new ApkDownloader.DownloadParams(new Intent(), target.getPath(), sha256, url, true));
        downloader.setListener(new DownloadWorkListener() {
            @Override public void onWorkBefore() { }
            @Override public void onWorkAfter() { done.countDown(); }
        });
        downloader.start();
        assertTrue("download did not finish", done.await(10, TimeUnit.SECONDS));
        return target;
    }

    @Test
    public void matchingChecksumKeepsTheApk() throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) hex.append(String.format("%02x", b));
        File file = download(hex.toString());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wrongChecksumDeletesTheApk() throws Exception {
        assertFalse(download("0000").exists());
    }
}
