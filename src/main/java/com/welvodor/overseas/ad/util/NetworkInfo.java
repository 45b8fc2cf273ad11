/*
 * Mutable holder for network state that starts as connected, not mobile, with an empty proxy name,
 * and changes only through its setters.
 */
package com.welvodor.overseas.ad.util;

public class NetworkInfo {

    /**
     * Defaults to true, so an instance that is never updated reports a connection.
     */
    private boolean mIsConnectToNetwork = true;

    private boolean mIsMobileNetwork = false;

    private String mProxyName = "";

    public String getProxyName() {
        return mProxyName;
    }

    public boolean isConnectToNetwork() {
        return mIsConnectToNetwork;
    }

    public boolean isMobileNetwork() {
        return mIsMobileNetwork;
    }

    public void setConnectToNetwork(boolean connectToNetwork) {
        mIsConnectToNetwork = connectToNetwork;
    }

    public void setMobileNetwork(boolean mobileNetwork) {
        mIsMobileNetwork = mobileNetwork;
    }

    public void setProxyName(String proxyName) {
        mProxyName = proxyName;
    }
 }
