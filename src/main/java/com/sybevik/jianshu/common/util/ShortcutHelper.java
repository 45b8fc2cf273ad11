package com.sybevik.jianshu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.sybevik.jianshu.common.JSContextHolder;

import java.util.Collections;
import java.util.Locale;

import jianshu.foundation.util.Theme;

/**
 * The "write an article" home-screen shortcut, plus the window, keyboard and device helpers the
 * editor screens share (the rest come from AssetUtil).
 */
public class ShortcutHelper extends AssetUtil {

    static final String SHORTCUT_ID = "write_article";

    // ---- the shortcut ----

    public static boolean canCreateShortcut() {
        Context context = JSContextHolder.getContext();
        return context != null && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public static boolean isShortcutEntryHidden() {
        return !canCreateShortcut();
    }

    public static boolean needsShortcutPermission() {
        return DeviceUiUtils.needsShortcutPermissionGuide();
    }

    public static boolean isShortcutCreated() {
        Context context = JSContextHolder.getContext();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        for (android.content.pm.ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (SHORTCUT_ID.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the launcher to pin a shortcut that opens target; false when the launcher can't pin.
     */
    public static boolean createShortcut(Context context, Class<?> target, String label, int iconRes) {
        if (context == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent(context, target).setAction(Intent.ACTION_VIEW);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setShortLabel(label == null ? "" : label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    public static boolean addShortcut(Context context, Class<?> target, String label, int iconRes) {
        return createShortcut(context, target, label, iconRes);
    }

    /**
     * A pinned shortcut can't be taken off the home screen; it is disabled instead.
     */
    public static void removeShortcut(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                manager.disableShortcuts(Collections.singletonList(SHORTCUT_ID));
            }
        }
    }

    public static void openShortcutSettings(Context context) {
        DeviceUiUtils.openAppPermissionSettings(context);
    }

    public static void openPermissionSettings(Context context) {
        DeviceUiUtils.openAppPermissionSettings(context);
    }

    public static void openAppSettings(Context context) {
        DeviceUiUtils.openAppPermissionSettings(context);
    }

    public static void goToSetting(Context context) {
        DeviceUiUtils.openAppPermissionSettings(context);
    }

    // ---- versions and apps ----

    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isV19OrLater() {
        return isKitKatOrAbove();
    }

    /**
     * The rich-text editor needs API 19.
     */
    public static boolean isEditorSupported() {
        return isKitKatOrAbove();
    }

    public static boolean isSupported() {
        return isKitKatOrAbove();
    }

    public static boolean isShortcutSupported() {
        return isKitKatOrAbove();
    }

    public static boolean isAppInstalled(String packageName) {
        return isAppInstalled(JSContextHolder.getContext(), packageName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- small helpers ----

    public static int getDefaultIcon() {
        return getNotificationIcon();
    }

    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    /**
     * 1023 -> "1023B", 1536 -> "1.5KB", 5 * 1024 * 1024 -> "5.0MB", GB above that
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024.0);
    }

    /**
     * A file:// url as a plain path; anything else is returned as it is
     */
    public static String toLocalPath(String url) {
        if (url != null && url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        return url;
    }

    // ---- window and keyboard ----

    public static void applyStatusBar(Activity activity) {
        WindowUtils.setStatusBarDarkMode(activity, true);
    }

    public static void applyTheme(Activity activity, Theme.ThemeMode mode) {
        WindowUtils.setStatusBarDarkMode(activity, mode != Theme.ThemeMode.NIGHT);
    }

    /**
     * Input screens resize with the keyboard, which opens with the window.
     */
    public static void adjustWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void prepareWindow(Activity activity) {
        adjustWindow(activity);
    }

    /**
     * Shows or hides the keyboard for view before a dialog opens over it.
     */
    public static void prepareView(Activity activity, View view, boolean showKeyboard) {
        setSoftInputShown(activity, view, showKeyboard);
    }

    public static void release(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity, View view, boolean show) {
        setSoftInputShown(activity, view, show);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity, boolean show) {
        setSoftInputShown(activity, show);
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        setSoftInputShown(activity, visible);
    }

    public static void setKeyboardVisibleFor(Activity activity, View view, boolean visible) {
        setSoftInputShown(activity, view, visible);
    }

    public static void setSoftInputVisible(Activity activity, boolean visible) {
        setSoftInputShown(activity, visible);
    }

    public static void setSoftInputVisible(Activity activity, View view, boolean visible) {
        setSoftInputShown(activity, view, visible);
    }

    public static void toggleKeyboard(Activity activity, boolean visible) {
        setSoftInputShown(activity, visible);
    }

    public static void toggleKeyboard(Activity activity, View view, boolean visible) {
        setSoftInputShown(activity, view, visible);
    }

    public static void toggleSoftInput(View view, boolean visible) {
        setKeyboardVisible(view, visible);
    }

    public static void toggleSoftInput(Activity activity, View view, boolean visible) {
        setSoftInputShown(activity, view, visible);
    }
}
