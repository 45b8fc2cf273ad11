package com.obrovan.jshulib.callback;

/**
 * Host that scrolls the discovery page back to its top.
 */
public interface IDiscoveryRefresh {

    void scrollToTop(boolean refresh);

    void scrollToTopSmooth(boolean refresh);

    boolean canScrollUp();
}
