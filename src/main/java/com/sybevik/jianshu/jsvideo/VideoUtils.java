/*
 * Static helpers for the video views. They turn millisecond or second counts into clock text and
 * hide or show the action bar and status bar. They find the hosting activity by unwrapping context
 * wrappers, keep a per-key duration in SettingsPrefs, and set TextView text with null turned into
 * an empty string.
 */
package com.sybevik.jianshu.jsvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.Formatter;
import java.util.Locale;

import jianshu.foundation.util.SettingsPrefs;

public class VideoUtils {

  /**
   * 格式化时长
   * @param millis ms
   * @return time
   */
  public static String formatMillis(long millis) {
    // Values of zero or below, and values of a full day or more, both show "00:00". For example,
    // 3,725,000 ms gives 3725 s, which is hour 1, minute 2, second 5, shown as "1:02:05". 125,000
    // ms has no hour part and shows "02:05".
    if (millis <= 0 || millis >= 24 * 60 * 60 * 1000) return "00:00";
    long seconds = millis / 1000;
    long second = seconds % 60;
    long minute = (seconds / 60) % 60;
    long hour = seconds / 3600;
    StringBuilder mFormatBuilder = new StringBuilder();
    // Uses the default locale, so the digits follow the device's locale.
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    if (hour > 0) {
      return mFormatter.format("%d:%02d:%02d", hour, minute, second).toString();
    } else {
      return mFormatter.format("%02d:%02d", minute, second).toString();
    }
  }

  /**
   * 格式化时长
   * @param seconds seconds
   * @return time
   */
  public static String formatSeconds(long seconds) {
    // Same rules as formatMillis but starts from whole seconds. For example, 59 shows "00:59" and
    // 86,400 is out of range, so it shows "00:00".
    if (seconds <= 0 || seconds >= 24 * 60 * 60) return "00:00";
    long second = seconds % 60;
    long minute = (seconds / 60) % 60;
    long hour = seconds / 3600;
    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    if (hour > 0) {
      return mFormatter.format("%d:%02d:%02d", hour, minute, second).toString();
    } else {
      return mFormatter.format("%02d:%02d", minute, second).toString();
    }
  }

  /**
   * An AppCompatActivity found through appcompat's ContextThemeWrapper chain wins. Otherwise the
   * plain Activity is found by walking ContextWrapper base contexts, so the context must resolve
   * to some Activity.
   */
  public static Window getWindow2(Context context) {
    if (getAppCompatActivity(context)!=null){
      return getAppCompatActivity(context).getWindow();
    }else {
      return getActivity(context).getWindow();
    }
  }

  /**
   * 隐藏ActionBar和状态栏
   */
  @SuppressLint("RestrictedApi")
  public static void hideSystemUi(Context context) {
    //隐藏ActionBar
    if (getAppCompatActivity(context)!=null){
      // The show and hide animation is turned off so the bar disappears at once rather than
      // sliding out.
      ActionBar ab = getAppCompatActivity(context).getSupportActionBar();
      if (ab != null) {
        ab.setShowHideAnimationEnabled(false);
        ab.hide();
      }
    }
    //隐藏状态栏
    Window window = getWindow2(context);
    // The status bar is hidden through the window's FLAG_FULLSCREEN, and showSystemUi clears the
    // same flag.
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * 显示ActionBar和状态栏
   */
  @SuppressLint("RestrictedApi")
  public static void showSystemUi(Context context) {
    //显示ActionBar
    if (getAppCompatActivity(context)!=null){
      ActionBar ab = getAppCompatActivity(context).getSupportActionBar();
      if (ab != null) {
        ab.setShowHideAnimationEnabled(false);
        ab.show();
      }
    }
    //显示状态栏
    Window window = getWindow2(context);
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }


  /**
   * Only appcompat's ContextThemeWrapper is unwrapped here. A context that wraps an activity some
   * other way gives null, and callers then fall back to getActivity.
   */
  public static AppCompatActivity getAppCompatActivity(Context context) {
    if (context == null) {
      return null;
    } else if (context instanceof AppCompatActivity) {
      return (AppCompatActivity) context;
    } else if (context instanceof ContextThemeWrapper) {
      return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
    }
    return null;
  }

  public static void showToast(final String msg, final int duration) {
    // Stores the duration in SettingsPrefs under the msg string as key, and getToastDuration reads
    // it back with the same key.
    SettingsPrefs.setInt(msg, duration);
  }

  public static int getToastDuration(final String msg) {
    return SettingsPrefs.getInt2(msg);
  }

  public static Activity getActivity(Context context) {
    if (context == null) {
      return null;
    } else if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      // Recurses through each base context until an Activity is found or the chain ends in null or
      // a non-wrapper.
      return getActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
  }

  public static void setTextOrEmpty(String text, TextView textView) {
    // A null text is replaced with "" so the view is cleared rather than keeping its old text.
    if (TextUtils.isEmpty(text)) text = "";
    if (textView != null) {
      textView.setText(text);
    }
  }
}
