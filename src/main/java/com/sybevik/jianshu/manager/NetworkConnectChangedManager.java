package com.sybevik.jianshu.manager;

/**
 * The app's network-change listeners ({@link com.sybevik.jianshu.common.glide.NetworkConnectChangedManager}) under the name that older screens import.
 */
public class NetworkConnectChangedManager extends com.sybevik.jianshu.common.glide.NetworkConnectChangedManager {}
