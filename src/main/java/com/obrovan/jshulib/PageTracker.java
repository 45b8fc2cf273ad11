package com.obrovan.jshulib;

import com.obrovan.wireless.tracker.EventTracker;

/**
 * Page-view tracking: a resumed page is reported to EventTracker.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void onPageResume() {
        EventTracker.onResumePage();
    }
}
