package com.sybevik.jianshu.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Soft keyboard, sizes, text checks, clipboard and other small helpers of the screens.
 */
public class KeyboardUtils {

    // soft keyboard

    public static void setSoftInputVisible(Context context, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The activity's focused view (or its window) takes or drops the keyboard. */
    public static void setSoftInputVisible(Activity activity, boolean visible) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        setSoftInputVisible(activity, view, visible);
    }

    public static void setSoftKeyboardVisible(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }

    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        setSoftInputVisible(context, view, visible);
    }

    public static void setKeyboardShown(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }

    public static void setSoftInputShown(Context context, View view, boolean visible) {
        setSoftInputVisible(context, view, visible);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            setSoftInputVisible(activity, false);
        }
    }

    public static void hideKeyboard(Context context, View view, boolean visible) {
        setSoftInputVisible(context, view, visible);
    }

    public static void hideSoftInput(Activity activity) {
        setSoftInputVisible(activity, false);
    }

    public static void hideSoftInput(Context context, View view, boolean visible) {
        setSoftInputVisible(context, view, visible);
    }

    // sizes

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Bytes as B, KB, MB or GB with one decimal. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    // errors

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String exceptionToString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String getErrorMessage(Throwable e) {
        return e == null ? "" : e.getMessage();
    }

    // text

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** An invalid address is told to the user. */
    public static boolean validateEmail(CharSequence email, Context context) {
        boolean valid = isValidEmail(email);
        if (!valid) {
            ToastUtil.show(context, "邮箱格式不正确");
        }
        return valid;
    }

    /** 2 to 15 letters, digits, Chinese characters, '_' or '-'. */
    public static boolean isValidNickname(String nickname) {
        return nickname != null && nickname.matches("[\\w\\u4e00-\\u9fa5-]{2,15}");
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyText(String text, Context context) {
        copyToClipboard(text, context);
    }

    /** The asset's text, null when it can't be read. */
    public static StringBuilder readAsset(Context context, String name, String charset) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), charset))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb;
        } catch (IOException e) {
            return null;
        }
    }

    // images

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toRoundedBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap takeScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // system

    public static Uri getNotificationSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    // editor

    /** The V19 editor needs a WebView of KitKat or later. */
    public static boolean shouldUseV19Editor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean useV19Editor() {
        return shouldUseV19Editor();
    }

    public static boolean isEditorV19Supported() {
        return shouldUseV19Editor();
    }

    public static boolean isNewEditorEnabled() {
        return shouldUseV19Editor();
    }

    public static boolean useLegacyEditor() {
        return !shouldUseV19Editor();
    }
}
