package com.sybevik.jianshu.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import jianshu.foundation.util.ThemeConstants;

/**
 * 资源、屏幕尺寸、软键盘、剪贴板等常用工具方法
 */
public class AssetUtil {

    /**
     * 昵称只能由中文、英文字母、数字、下划线和减号组成
     */
    private static final Pattern NICKNAME_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9_-]+$");
    private static final AtomicInteger sNotificationId = new AtomicInteger(1000);

    public static int dp2px(float dp) {
        return (int) (dpFloatToPx(dp) + 0.5F);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static float dpFloatToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static boolean supportsRealMetrics() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean useEditorV19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isValidNickname(String nickname) {
        return nickname != null && NICKNAME_PATTERN.matcher(nickname).matches();
    }

    public static int nextNotificationId() {
        return sNotificationId.incrementAndGet();
    }

    public static int getNotificationIcon() {
        return android.R.drawable.stat_sys_download_done;
    }

    /**
     * 应用签名的字符串形式，取不到返回 null
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return signatures[0].toCharsString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String readAsset(Context context, String fileName, String charset) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static String stackTraceOf(Throwable throwable) {
        return getStackTraceString(throwable);
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyText(String text, Context context) {
        copyToClipboard(text, context);
    }

    public static void setKeyboardVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setSoftInputShown(Activity activity, View view, boolean shown) {
        setKeyboardVisible(view != null ? view : focusedView(activity), shown);
    }

    public static void setSoftInputShown(Activity activity, boolean shown) {
        setKeyboardVisible(focusedView(activity), shown);
    }

    public static void setSoftInputShownFor(Activity activity, View view, boolean shown) {
        setSoftInputShown(activity, view, shown);
    }

    public static void setKeyboardShown(Activity activity, boolean shown) {
        setSoftInputShown(activity, shown);
    }

    public static void showKeyboard(Activity activity, boolean shown) {
        setSoftInputShown(activity, shown);
    }

    public static void hideKeyboard(Activity activity) {
        setSoftInputShown(activity, false);
    }

    public static void setWindowSoftInputShown(Activity activity, boolean shown) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(shown ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void setupStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * dark 为 true 时状态栏用深色图标（浅色背景）
     */
    public static void setDarkStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void applyTheme(Activity activity, ThemeConstants.ThemeEnum theme) {
        setDarkStatusBar(activity, theme != ThemeConstants.ThemeEnum.NIGHT);
    }

    private static View focusedView(Activity activity) {
        if (activity == null) {
            return null;
        }
        View view = activity.getCurrentFocus();
        return view != null ? view : activity.getWindow().getDecorView();
    }
}
