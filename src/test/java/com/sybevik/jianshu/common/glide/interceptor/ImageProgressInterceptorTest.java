package com.sybevik.jianshu.common.glide.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A download registered by its URL reports its progress up to 100; other URLs report nothing. */
public class ImageProgressInterceptorTest {

    @Test
    public void registeredDownloadReportsProgressToTheEnd() throws Exception {
        ApiServer server = new ApiServer().start();
        try {
            String url = server.url() + "/v2/users/1";
            List<Integer> progress = new ArrayList<>();
            ImageProgressInterceptor.Companion.register(url, progress::add);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ImageProgressInterceptor()).build();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertTrue(response.body().string().length() > 0);
            }
            assertEquals(100, (int) progress.get(progress.size() - 1));

            ImageProgressInterceptor.Companion.unregister(url);
            progress.clear();
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                response.body().string();
            }
            assertTrue(progress.isEmpty());
        } finally {
            server.stop();
        }
    }
}
