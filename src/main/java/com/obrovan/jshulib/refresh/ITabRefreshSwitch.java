package com.obrovan.jshulib.refresh;

/**
 * A tab that shows "refresh" once its page is scrolled down, "discover" otherwise.
 */
public interface ITabRefreshSwitch {

    void switchToRefresh(boolean isSmooth);

    void switchToDiscover(boolean isSmooth);
}
