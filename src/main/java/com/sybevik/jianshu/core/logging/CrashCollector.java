/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, writes a
 * report before letting the process end. The report combines app version fields and every readable
 * `Build` field, gathered into the shared `deviceInfo` map, with the throwable's stack traces. It
 * is saved to a timestamped text file on external storage. `init` must run with a Context before
 * any crash, because `handleException` reads the stored context. After writing, control passes to
 * the handler that was installed before `init`, or the process is killed if there was none.
 */
package com.sybevik.jianshu.core.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.StorageUtil;

public class CrashCollector implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly at class load; the private constructor makes this the only instance.
     */
    private static CrashCollector instance = new CrashCollector();

    /**
     * Handler that was the default before `init`; crashes are forwarded to it so the platform's
     * normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Never cleared, so each crash overwrites the same keys and the map keeps the latest values.
     */
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Formats six dash-separated fields, from year down to second, for the report file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    private CrashCollector() {
    }

    public static CrashCollector getInstance() {
        return instance;
    }

    /**
     * Saves the previous default handler before replacing it, so it can be chained to later.
     */
    public void init(Context context) {
        LogUtil.logVerbose("CrashCollector", "CrashCollector init ...");
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first, because the forwarded handler normally terminates the
        // process.
        this.handleException(ex);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // No previous handler: wait briefly, then end the process ourselves
            try {
                // Waits three seconds before killing the process; an interrupt only logs and then
                // proceeds to the kill.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtil.logException("CrashCollector", "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Returns false only for a null throwable; otherwise it collects fresh device info and then
     * saves it, in that order, so the report includes the current values.
     */
    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        } else {
            collectDeviceInfo(context);
            saveCrashLog(e);
            return true;
        }
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            // If the package lookup fails, the version entries are skipped, but the `Build` fields
            // below are still collected.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("Android Device", Build.MODEL);
                deviceInfo.put("Android Version", Build.VERSION.RELEASE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logException("CrashCollector" , "an error occured when collect package info" , e);
        }
        // All fields are static, hence `get(null)`; each field has its own try, so a field that
        // cannot be read or whose value is null is logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogUtil.logInfo("CrashCollector" , field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogUtil.logException("CrashCollector" , "an error occured when collect crash info" , e);
            }
        }
    }

    private String saveCrashLog(Throwable ex) {

        // Writes one `key=value` line per entry in `HashMap` iteration order, which has no fixed
        // ordering.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // `printStackTrace` already prints the "Caused by" chain; the loop then prints each
        // cause's full trace again after it.
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();

        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Adds the millisecond timestamp to the formatted time, so two crashes within the same
            // second get different file names.
            String fileName = "Crash-" + time + "-" + timestamp + ".txt";
            // When storage is not mounted nothing is written, yet the file name is still returned;
            // null is returned only when an exception is caught.
            if (StorageUtil.isExternalStorageMounted()) {
                String path = "/sdcard/JianShuLog/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    // Encodes with the platform default charset.
                    fos.write(sb.toString().getBytes());
                } finally {
                    // Closes the stream even if the write throws; that exception is then caught
                    // and logged below.
                    fos.close();
                }
                return fileName;
            }
            return fileName;
        } catch (Exception e) {
            LogUtil.logException("CrashCollector" , "an error occured while writing file..." , e);
        }
        return null;
    }

}
