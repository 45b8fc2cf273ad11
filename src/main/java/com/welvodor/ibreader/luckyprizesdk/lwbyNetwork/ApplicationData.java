/*
 * Keeps the Application in a static field, reachable through a lazily created singleton, and
 * installs the crash handlers.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork;

import android.app.Application;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception.CrashException;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception.SafeMode;

public class ApplicationData {
	public static Application globalContext;

	private static ApplicationData instance;

	public static synchronized ApplicationData getInstance() {
		if (instance == null) {
			instance = new ApplicationData();
		}

		return instance;
	}

	public void init(Application application) {
		globalContext = application;
	}

	/**
	 * CrashException goes first so SafeMode chains to it: on a crash SafeMode classifies it, then
	 * CrashException logs it and passes it on.
	 */
	public void initExceptionHander() {
		new CrashException();
		SafeMode.getInstance().init();
	}
}
