package com.obrovan.jshulib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] image = {1, 2, 3, 4, 5};

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.jpg", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.createContext("/missing.jpg", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadWritesTheBodyAndFailureLeavesNoFile() throws Exception {
        File dest = new File(tmp.getRoot(), "a/img.jpg");
        assertTrue(DownloadUtil.download(url("/img.jpg"), dest));
        assertArrayEquals(image, Files.readAllBytes(dest.toPath()));

        File missing = new File(tmp.getRoot(), "missing.jpg");
        assertFalse(DownloadUtil.downloadDirect(url("/missing.jpg"), missing));
        assertFalse(missing.exists());
        assertFalse(DownloadUtil.downloadToFile("not a url", missing));
        assertEquals("", DownloadUtil.getDownloadedFilePath(null, url("/missing.jpg")));
    }
}
