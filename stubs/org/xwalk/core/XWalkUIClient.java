// Stand-in for Crosswalk's (org.xwalk, not served by any registry) XWalkUIClient: XWalkView calls it when its WebView finishes a page or leaves a key unhandled.
package org.xwalk.core;

import android.view.KeyEvent;

public class XWalkUIClient {
    public enum LoadStatus {
        FINISHED,
        FAILED,
        CANCELLED
    }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
    }
}
