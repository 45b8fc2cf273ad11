// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk;

import java.util.List;

public class MaplehazeAdConfig {
    public void setAppId(String appId) {
    }

    public void setDebug(boolean debug) {
    }

    public void setAppList(List<AppData> apps) {
    }

    public void setOaid(String oaid) {
    }
}
