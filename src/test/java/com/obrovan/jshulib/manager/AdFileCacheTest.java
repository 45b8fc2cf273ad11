package com.obrovan.jshulib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jianshu.foundation.util.FileUtil;

/** The ad file cache keeps a downloaded file under its URL, drops one whose SHA-1 differs, and removes by URL. */
@RunWith(RobolectricTestRunner.class)
public class AdFileCacheTest {

    @Test
    public void downloadsAreCachedCheckedAndRemoved() throws Exception {
        byte[] body = "GIF89a-ad".getBytes(StandardCharsets.US_ASCII);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AdFileCache cache = new AdFileCache("adCacheTest");
            String good = base + "/good.gif", bad = base + "/bad.gif";
            cache.enqueueDownload(good, "");
            cache.enqueueDownload(bad, "0000000000000000000000000000000000000000");
            String path = null;
            File journal = new File(FileUtil.getRootPath(), "adCacheTest/journal");
            for (int i = 0; i < 300 && (path == null || !journal.exists()
                    || !new String(Files.readAllBytes(journal.toPath())).contains("REMOVE " + bad.hashCode())); i++) {
                Thread.sleep(10);
                path = cache.getCachedPath(good);
            }
            assertEquals("GIF89a-ad", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII));
            assertNull(cache.getCachedPath(bad));

            cache.remove(good);
            assertNull(cache.getCachedPath(good));
        } finally {
            server.stop(0);
        }
    }
}
