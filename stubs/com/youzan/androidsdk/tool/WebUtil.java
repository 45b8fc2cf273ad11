// Stand-in for the Youzan mall SDK's WebUtil (not served by any registry): tells a Youzan shop page by its host.
package com.youzan.androidsdk.tool;

import android.net.Uri;

public class WebUtil {

    public static boolean isYouzanPage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("youzan.com") || host.endsWith(".youzan.com"));
    }
}
