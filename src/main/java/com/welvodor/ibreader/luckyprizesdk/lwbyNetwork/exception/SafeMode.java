/*
 * Records what kind of crash ended the last run so the next launch can react to it. init installs
 * the handler and notes the start time. It also reads the stored crash type and then resets it. On
 * a crash the type is classified, saved to preferences, and the crash is forwarded to the prior
 * handler. tryRecoverSafely hands the restored info to a caller's callback.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception;

import android.os.SystemClock;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.ToolsPreferences;

public class SafeMode implements Thread.UncaughtExceptionHandler {

	private static SafeMode sSafeMode;
	public static SafeMode getInstance() {
		if (sSafeMode == null) {
			synchronized (SafeMode.class) {
				if (sSafeMode == null) {
					sSafeMode = new SafeMode();
				}
			}
		}
		return sSafeMode;
	}
	
	public void init() {
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mApplicationCreateTime = SystemClock.elapsedRealtime();
		mCrashInfo = CrashInfo.restoreCrashInfo();
	}
	
	/**
	 * Call after init; before it the callback receives null. Anything the callback throws is
	 * printed and dropped.
	 */
	public void tryRecoverSafely(CrashRecover crashRecover) {
		try {
			crashRecover.recover(mCrashInfo);									
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
	private SafeMode() {};
	private long mApplicationCreateTime;
	
	private CrashInfo mCrashInfo;
	
	/**
	 * OOM is checked after the launch window, so an OutOfMemoryError 3000 ms after init is stored
	 * as TYPE_CRASH_OOM, not TYPE_CRASH_DURING_LAUNCHING.
	 */
	private void detectCrashType(Throwable throwable) {
		int type = CrashInfo.TYPE_SAFE;
		if (SystemClock.elapsedRealtime() - mApplicationCreateTime < 10000) {
			type = CrashInfo.TYPE_CRASH_DURING_LAUNCHING;			
		}
		
		if (throwable instanceof OutOfMemoryError) {
			type = CrashInfo.TYPE_CRASH_OOM;
		}
		
		if (type == CrashInfo.TYPE_SAFE) {
			type = CrashInfo.TYPE_CRASH_OTHER;
		}
		mCrashInfo.type = type;
		mCrashInfo.saveCrashInfo();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		detectCrashType(ex);
		if (null != mDefaultExceptionHandler) {
			mDefaultExceptionHandler.uncaughtException(thread, ex);
		}
	}
	
	public static class CrashInfo {
		public static int TYPE_SAFE = 0;
		public static int TYPE_CRASH_DURING_LAUNCHING = 1;
		public static int TYPE_CRASH_OOM = 2;
		public static int TYPE_CRASH_OTHER = 3;
		int type;
		
		private CrashInfo() {}
		
		/**
		 * Reads the stored type, defaulting to TYPE_SAFE, then resets it to TYPE_SAFE, so a saved
		 * crash type is seen by just the one following launch.
		 */
		static CrashInfo restoreCrashInfo() {
			CrashInfo info = new CrashInfo();
			info.type = ToolsPreferences.getPreferences(SAFE_MODE_CRASH_TYPE_KEY, TYPE_SAFE);
			ToolsPreferences.setPreferences(SAFE_MODE_CRASH_TYPE_KEY, TYPE_SAFE);
			return info;
		}
		
		public int getType() {
			return type;
		}
		
		void saveCrashInfo() {
			ToolsPreferences.setPreferences(SAFE_MODE_CRASH_TYPE_KEY, type);
		}
		
		private static final String SAFE_MODE_CRASH_TYPE_KEY = "SAFE_MODE_CRASH_TYPE_KEY";
	}
	
	public interface CrashRecover {
		void recover(CrashInfo crashInfo);
	}
}
