// Stand-in for Tiny's file callback (com.zxy.tiny, not served by any registry).
package com.zxy.tiny.b;

public interface g {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
