package com.obrovan.jshulib.discovery;

/**
 * The home tab's discover/refresh switch, driven by the scroll of the home feed.
 */
public interface IDiscoveryRefresh {

    void switchToRefresh(boolean isSmooth);

    void switchToDiscover(boolean isSmooth);

    boolean isSelectedHomeTab();

    void updateHomeTabUI();
}
