package com.obrovan.jshulib.exposure;

import com.obrovan.jshulib.refresh.ITabRefreshSwitch;

/**
 * Adds up a page's scroll and switches its tab: past one screen to "refresh", near the top back.
 */
public class ExposureHelper {

    static final int SWITCH_DISTANCE = 1500;

    private final ITabRefreshSwitch tabRefreshSwitch;
    private int scrolledY;
    private boolean showingRefresh;

    public ExposureHelper(ITabRefreshSwitch tabRefreshSwitch) {
        this.tabRefreshSwitch = tabRefreshSwitch;
    }

    public void onScroll(int dy, boolean isSmooth) {
        scrolledY = Math.max(0, scrolledY + dy);
        checkExposure(isSmooth);
    }

    public void checkExposure(boolean isSmooth) {
        boolean refresh = scrolledY > SWITCH_DISTANCE;
        if (tabRefreshSwitch == null || refresh == showingRefresh) {
            return;
        }
        showingRefresh = refresh;
        if (refresh) {
            tabRefreshSwitch.switchToRefresh(isSmooth);
        } else {
            tabRefreshSwitch.switchToDiscover(isSmooth);
        }
    }

    public void clear() {
        scrolledY = 0;
        checkExposure(false);
    }
}
