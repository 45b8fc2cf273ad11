package com.obrovan.jshulib.discovery;

/**
 * Adds up the feed's scroll: past one screen the home tab shows "refresh", back near the top it
 * shows "discover" again.
 */
public class ScrollStateHelper {

    static final int SWITCH_DISTANCE = 1500;

    private IDiscoveryRefresh discoveryRefresh;
    private int scrolledY;
    private boolean showingRefresh;

    public void setDiscoveryRefresh(IDiscoveryRefresh discoveryRefresh) {
        this.discoveryRefresh = discoveryRefresh;
    }

    public void onScrolled(int dy, boolean isSmooth) {
        scrolledY = Math.max(0, scrolledY + dy);
        if (discoveryRefresh == null || !discoveryRefresh.isSelectedHomeTab()) {
            return;
        }
        boolean refresh = scrolledY > SWITCH_DISTANCE;
        if (refresh != showingRefresh) {
            showingRefresh = refresh;
            if (refresh) {
                discoveryRefresh.switchToRefresh(isSmooth);
            } else {
                discoveryRefresh.switchToDiscover(isSmooth);
            }
        }
    }
}
