/*
 * Uncaught-exception handler that writes each crash's stack trace to a log file under the tool
 * root path, after a line giving the time, device model and system version. It then passes the
 * crash to the handler that was installed before it. The constructor does the installing, so
 * creating an instance is enough.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.ToolsFile;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.TimeoutException;

public class CrashException implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	/**
	 * Size limit in bytes (102400); a log at or above it is deleted before the next write, so the
	 * file starts over.
	 */
	private final int fileSizeMax=100*1024;
	private final String log="/colossuslog";//日志名称
	
	private void saveErrorLog(String crashLog) {//保存log
		try {
			File colossuslog = new File(Tools.getRootPath() +log);
			if(colossuslog.exists() ){
				long logSize=colossuslog.length();
				if(logSize>=fileSizeMax)
				{
					colossuslog.delete();
				}
			}
			
			String time = Tools.getCurrentDateTime();
			String deviceid = Tools.getPhoneModel();
			String system = Tools.getSystemVersion();
			StringBuilder builder = new StringBuilder();
			
			builder.append(time);
			builder.append("&");
			builder.append(deviceid);
			builder.append("&");
			builder.append(system);
			builder.append("\n");
			builder.append(crashLog);
			byte[] data = builder.toString().getBytes();
			ToolsFile.writeDataToSdcard(data, "", log, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CrashException() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A TimeoutException on the thread named FinalizerWatchdogDaemon returns here, neither
		// logged nor forwarded.
		if (thread.getName().equals("FinalizerWatchdogDaemon") && ex instanceof TimeoutException) {
			return;
		}

		// Nothing is logged when no previous handler was set.
		if (defaultExceptionHandler != null) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			String errorLog = writer.toString();
			saveErrorLog(errorLog);
			defaultExceptionHandler.uncaughtException(thread, ex);
		}
	}
}
