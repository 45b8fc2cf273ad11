package com.sybevik.jianshu.common.glide;

import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.SettingsUtil;

/**
 * Whether list images may load now: always on Wi-Fi, and on mobile data only while the
 * "load images on mobile network" setting is on.
 */
public class NetworkConnectChangedManager {

    private static final NetworkConnectChangedManager INSTANCE = new NetworkConnectChangedManager();

    private boolean imgLoadMode = SettingsUtil.isImgLoadMode();

    public static NetworkConnectChangedManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return NetworkUtil.isNetworkAvailable();
    }

    /**
     * The settings screen reports each change of the mobile-network image switch here.
     */
    public void onImgLoadModeChanged(boolean loadImagesOnMobileNetwork) {
        this.imgLoadMode = loadImagesOnMobileNetwork;
    }

    public boolean isImageLoadEnabled() {
        return imgLoadMode || !NetworkUtil.isMobileNetwork();
    }

    public boolean isImageLoadAllowed() {
        return isImageLoadEnabled();
    }

    public boolean canLoadImage() {
        return isImageLoadEnabled();
    }

    public boolean canLoadImages() {
        return isImageLoadEnabled();
    }

    public boolean shouldLoadImage() {
        return isImageLoadEnabled();
    }
}
