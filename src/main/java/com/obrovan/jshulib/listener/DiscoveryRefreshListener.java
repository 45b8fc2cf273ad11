package com.obrovan.jshulib.listener;

import com.obrovan.jshulib.discovery.IDiscoveryRefresh;

/**
 * Host of the home pages: the feed's scroll switches the home tab through it.
 */
public interface DiscoveryRefreshListener extends IDiscoveryRefresh {
}
