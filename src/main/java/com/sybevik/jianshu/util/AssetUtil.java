package com.sybevik.jianshu.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * The app's asset helpers ({@link com.sybevik.jianshu.common.util.AssetUtil}) under the name that older screens import.
 */
public class AssetUtil extends com.sybevik.jianshu.common.util.AssetUtil {

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
