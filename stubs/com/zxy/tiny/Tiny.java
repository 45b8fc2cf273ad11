// Stand-in for the Tiny image compressor (com.zxy.tiny, not served by any registry), under the names the code uses:
// source(path).a() gives a file task; the task re-encodes the image as JPEG into the options' output folder.
package com.zxy.tiny;

import com.zxy.tiny.core.k;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public Source source(String path) {
        return new Source(path);
    }

    public static class Source {
        private final String path;

        Source(String path) {
            this.path = path;
        }

        public k a() {
            return new k(path);
        }
    }

    /** File compress options: h is the folder the compressed file is written to. */
    public static class b {
        public String h;
    }
}
