/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither, and keeps the result in a static
 * field that every instance shares. Connectivity broadcasts reach onReceive, which recomputes the
 * state. getNetworkState returns the cached value and computes it itself only when nothing has
 * been stored yet. The synchronized getInstance hands out one lazily created instance.
 */
package com.sybevik.jianshu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybevik.jianshu.util.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public static enum NetworkState {
		NO, WIFI, MOBILE
	}

	private static NetworkChangeReceiver instance;
	/**
	 * Null until the first update that finds a context and a ConnectivityManager. It keeps its
	 * last value when a later update returns early on either check.
	 */
	private static NetworkState networkState;

	public synchronized static NetworkChangeReceiver getInstance() {
		if (instance == null) {
			instance = new NetworkChangeReceiver();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(this, "onReceive : " + intent.getAction());
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) // 网络发生变化
		{
			updateNetworkState(context);
		}
	}

	/**
	 * Can return null if the first update had a null context or no connectivity service. After
	 * that it returns the cached value until a broadcast changes it.
	 */
	public NetworkState getNetworkState(Context context) {
		if (networkState == null) {
			updateNetworkState(context);
		}
		LogUtil.i(NetworkChangeReceiver.class, " network_state = " + networkState);
		return networkState;
	}

	private void updateNetworkState(Context context) {
		if (context == null) {
			return;
		}

		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager == null) {
			return;
		}

		NetworkInfo.State wifiState = null;
		NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			wifiState = wifiInfo.getState();
		}
		NetworkInfo mobileInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobileState = null;
		if (mobileInfo != null) {
			mobileState = mobileInfo.getState();
		}
		LogUtil.e(NetworkChangeReceiver.class, "network change wifi:" + wifiState + " mobile: " + mobileState);

		// Wi-Fi takes precedence over mobile. With Wi-Fi CONNECTING and mobile CONNECTED the state
		// becomes MOBILE. With both CONNECTED it becomes WIFI. Any other mix gives NO.
		if ((wifiState != null) && (NetworkInfo.State.CONNECTED == wifiState)) {
			networkState = NetworkState.WIFI;
		} else if ((mobileState != null) && (NetworkInfo.State.CONNECTED == mobileState)) {
			networkState = NetworkState.MOBILE;
		} else {
			networkState = NetworkState.NO;
		}
	}
}
