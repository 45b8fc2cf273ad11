/*
 * Mutable holder for three network-state values with plain accessors; the defaults are connected,
 * not mobile, and an empty proxy name.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http;

public class NetworkInfo {
	private boolean isConnectToNetwork = true; // 默认联网状态
	private boolean isMobileNetwork = false; // 默认是否是移动网络
	private String proxyName = ""; // 代理名
	
	public String getProxyName() {
		return proxyName;
	}
	public boolean isConnectToNetwork() {
		return isConnectToNetwork;
	}
	public boolean isMobileNetwork() {
		return isMobileNetwork;
	}
	public void setConnectToNetwork(boolean isConnectToNetwork) {
		this.isConnectToNetwork = isConnectToNetwork;
	}
	public void setMobileNetwork(boolean isMobileNetwork) {
		this.isMobileNetwork = isMobileNetwork;
	}
	public void setProxyName(String proxyName) {
		this.proxyName = proxyName;
	}
	

}
