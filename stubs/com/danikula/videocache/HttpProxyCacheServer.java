// Stand-in for AndroidVideoCache (com.danikula:videocache; no registry serves it): no cache, the player gets the original URL.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

public class HttpProxyCacheServer {
    private HttpProxyCacheServer() {
    }

    /** Nothing is cached, so the URL to play is the original one. */
    public String getProxyUrl(String url) {
        return url;
    }

    /** No proxy server runs, so there is nothing to stop. */
    public void shutdown() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
