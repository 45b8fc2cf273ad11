/*
 * Static helpers shared across app screens: unit conversion, soft-keyboard control, status-bar
 * styling, opening system or vendor settings screens, home-screen shortcuts, package and device
 * queries, and small string and URL checks. The status-bar methods branch on API level and on the
 * vendor-ROM checks in DeviceRomUtil. Several of them follow one sequence: clear the translucent
 * flags, set system UI visibility, draw the bar background, then set a color. Both public shortcut
 * methods build an intent and hand it to pinOrInstallShortcut, which either makes a
 * ShortcutManager pin request or sends the legacy install broadcast. The only shared state is the
 * lazily cached screen density used by dpToPx and its alias methods.
 */
package com.sybevik.jianshu.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.base.theme.ThemeManager.THEME;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jianshu.foundation.util.Constants;
import jianshu.foundation.util.DeviceRomUtil;

public class DeviceUiUtils {

    /**
     * Scans from the last character to the first and fails on the first non-digit. An empty string
     * therefore yields true, and Character.isDigit also accepts non-ASCII digits such as
     * full-width ones.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Screen density cache. Zero means it has not been read yet; the first dpToPx call fills it
     * from the application context, and it is reused after that.
     */
    private static float density = 0;
    public static int dpToPx(float dpValue){
        if (!(density > 0)) {
            density = AppContext.getContext().getResources().getDisplayMetrics().density;
        }

        // Adding 0.5 before the int cast rounds positive input to the nearest pixel: at density
        // 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px. For negative input the cast truncates
        // toward zero instead, so -1 dp at 2.75 gives -2.25 and then -2.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Does nothing in either mode when no view has focus. Showing uses toggleSoftInput, which
     * flips the current state, so passing isDisplay true while the keyboard is already open hides
     * it. Hiding goes through the focused view's window token.
     */
    public static void toggleKeyboard(Activity activity, boolean isDisplay) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        if (isDisplay) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true if api version is Lollipop or above
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Makes the status bar transparent with content laid out beneath it and picks icon contrast
     * from the current theme. The night branch leaves out SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so icons
     * stay light; the day branch sets it so icons draw dark. Does nothing below Lollipop, and any
     * exception is printed and swallowed.
     */
    public static void applyStatusBarTheme(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            Window window = activity.getWindow();
            // The translucent flags are cleared first because the window honours setStatusBarColor
            // only when it draws the bar background itself and the bar is not translucent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            if (THEME.NIGHT.equals(ThemeManager.getTheme())) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            if (DeviceRomUtil.MeizuRom.isMeizu()) {
                WindowUtils.setStatusBarTranslucent(window, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fixed activity of a vendor security app, passing a package-name extra. It is reached
     * only from openPermissionSettings on the matching ROM. FLAG_ACTIVITY_NEW_TASK lets it start
     * from any context, and startActivity failures propagate to the caller.
     */
    private static void openMobileSafeManager(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", "com.obrovan.haruki");
        ComponentName cn = new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    /**
     * An Activity starts the settings screen for a result under request code 1441, so its
     * onActivityResult sees the return. Any other context has no task to join, so it needs
     * FLAG_ACTIVITY_NEW_TASK and gets no result.
     */
    public static void openAppDetailSettings(Context target) {
        //call system settings app to give permission
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", target.getPackageName(), null));

        if (target instanceof Activity) {
            ((Activity)target).startActivityForResult(intent, 1441);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.startActivity(intent);
        }
    }

    /**
     * Opens the same app-details screen as openAppDetailSettings, but always for a result, with
     * request code 2001 for the caller's onActivityResult to match.
     */
    public static void openAppDetailSettingsForResult(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Opens a fixed activity of the vendor permission manager. Unlike openMobileSafeManager, any
     * failure, such as the activity not existing, is silently ignored.
     */
    private static void openHuaweiPermissionManager(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.obrovan.haruki");
            ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. An identifier of 0 means it was
     * not found, and the app's own R.dimen.status_bar_height is used instead. The result is in
     * pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        return result;
    }

    public static void copyToClipboard(String textToCopy, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(textToCopy);
    }

    /**
     * Returns true if api version is Marshmallow or above
     */
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 改变小米的状态栏字体颜色为黑色
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Uses reflection because the window class and flag exist only on that vendor ROM. It
        // reads the dark-mode flag value from MiuiWindowManager$LayoutParams and calls
        // setExtraFlags with that flag as the mask: darkmode true passes the flag as the value,
        // and false passes 0. Returns true when the call went through, and false on any exception,
        // such as the class being absent.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hides the keyboard through the focused view's window token and does nothing when no view has
     * focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            return;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 判断集合是否为空
     * 
     * @param col 所要判断的集合
     * @return 集合长度为0返回true,否则返回false
     */
    public static boolean isCollectionEmpty(Collection<?> col) {
        // A null collection also counts as empty.
        return col == null || col.size() == 0;
    }

    /**
     * Runs the same sequence as the night branch of applyStatusBarTheme, whatever the theme: a
     * transparent bar, content laid out under it, and no light-status-bar flag, so icons stay
     * light.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            if (DeviceRomUtil.MeizuRom.isMeizu()) {
                WindowUtils.setStatusBarTranslucent(window, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a byte count to a one-decimal string. Below 0x100000 (1,048,576) it divides by 1024
     * and appends Kb; otherwise it divides by 1,048,576 and appends Mb. For example, 512000 gives
     * 500.0Kb and 2097152 gives 2.0Mb. String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public static String formatFileSize(double size) {
        double PB = 0x100000;
        String strFormatFileSize = "";
        if (size < PB) {
            double target = size * 1.0 / 1024;
            strFormatFileSize = String.format("%.1f", target) + "Kb";
        } else {
            double target = size * 1.0 / PB;
            strFormatFileSize = String.format("%.1f", target) + "Mb";
        }
        return strFormatFileSize;
    }

    /**
     * Returns true if api version is KitKat or above
     */
    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * A string counts as valid only if java.net.URL accepts it, which needs a scheme with a known
     * handler, and it also converts to a URI, which rejects characters such as unescaped spaces.
     * So "//host/a" fails for lacking a scheme.
     */
    public static boolean isValidUrl(String s) {
        try {
            URL u = new URL(s);
            u.toURI();
        } catch (MalformedURLException e) {
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
        return true;
    }

    /**
     * Opens the startup-app list of a vendor security center; the package and class names differ
     * between API 23+ and older releases. Any failure, including the target being absent, is
     * caught as Throwable and printed.
     */
    public static void openStartupAppManager(Activity activity) {
        try {
            Intent intent = new Intent();
            ComponentName componentName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0+
                componentName = new ComponentName("com.color.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } else {
                componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
            }
            intent.setComponent(componentName);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike dpToPx, this uses the given context's current metrics and returns the unrounded
     * float: at density 2.75, 3 dip gives 8.25.
     */
    public static float convertDipToPx(Context context, int dip) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    /**
     * True when at least one activity matches the intent, queried with flags 0.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo.size() > 0;
    }

    /**
     * Concatenates the hex character form of each of this app's signing signatures, in array
     * order. Returns null when the package lookup fails or a runtime exception occurs. Being
     * static synchronized, calls are serialized on the DeviceUiUtils class.
     */
    public static synchronized String getAppSignatures(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuffer buffer = new StringBuffer();
            for (Signature signature : signatures) {
                buffer.append(signature.toCharsString());
            }
            return buffer.toString();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * On API 23 and above, replaces every system UI visibility flag with the stable full-screen
     * layout, so content sits behind the status bar. A null activity or window, or an older API,
     * leaves the window as it is.
     */
    public static void setLayoutFullscreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is printed and
     * turns into false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Chooses a screen by ROM check, in order: the vendor permission manager, then the vendor
     * security app, otherwise the standard app-details screen. The first matching check wins.
     */
    public static void openPermissionSettings(Context context) {
        if (DeviceRomUtil.HuaweiRom.isEmui()) {
            openHuaweiPermissionManager(context);
        } else if (DeviceRomUtil.Qihoo360Rom.is360Rom()) {
            openMobileSafeManager(context);
        } else {
            openAppDetailSettings(context);
        }
    }

    /**
     * Only the two DeviceRomUtil.OppoRom checks are inside the try. If either throws
     * NullPointerException, the method returns false at once and never reaches the remaining ROM
     * checks. A ColorOS version string containing "v3" or "V3" alone makes the result true.
     */
    public static boolean isSpecialRom() {
        try {
            if (DeviceRomUtil.OppoRom.getColorOsVersion().contains("v3") || DeviceRomUtil.OppoRom.getColorOsVersion().contains("V3")) {
                return true;
            }
            if (DeviceRomUtil.OppoRom.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            }
        } catch (NullPointerException npe) {
            return false;
        }
        if (DeviceRomUtil.VivoRom.isVivo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (DeviceRomUtil.OnePlusRom.isOnePlus()) {
            return true;
        }
        return false;
    }

    /**
     * Same show and hide logic as toggleKeyboard, but driven by the given view and with no focus
     * check. Showing flips the keyboard state, so it hides a keyboard that is already open.
     */
    public static void toggleKeyboardForView(View view, boolean isDisplay) {
        Context context = view.getContext();
        if (isDisplay) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the system-wide available memory, not this process's, and formats it through
     * android.text.format.Formatter as a readable size with a unit.
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(context, mi.availMem);
    }

    /**
     * Checks the listed ROM and API-level pairs in order and returns true at the first match; a
     * device matching none gives false.
     */
    public static boolean isFullPermissionDevice() {
        if (DeviceRomUtil.HuaweiRom.isEmui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        if (DeviceRomUtil.OppoRom.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        if (DeviceRomUtil.VivoRom.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        if (DeviceRomUtil.Qihoo360Rom.is360Rom()) {
            return true;
        }

        if (DeviceRomUtil.GioneeRom.isGionee()) {
            return true;
        }

        return false;
    }

    /**
     * The view is used only for its window token when hiding. Showing ignores it and flips the
     * current keyboard state.
     */
    public static void toggleKeyboardForContext(Context context, View view, boolean isDisplay) {
        if (isDisplay) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Captures the full printStackTrace output, including any cause chain, as one string.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));

        return sw.toString();
    }

    public static int getNotificationIcon() {
        // From Lollipop, the status bar draws notification icons from their alpha channel only, so
        // the white-silhouette logo is chosen there; older releases get the full-colour icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo_notification : R.drawable.icon_notification_bar;
    }

    /**
     * Renders the HTML, then lays an extra UnderlineSpan subclass over the exact range of every
     * link span. Its draw state removes the underline and applies the theme's text_color_2, while
     * the original URLSpan stays in place. The color is resolved once, before the loop, and
     * captured by each anonymous span.
     */
    public static void setHtmlTextWithLinks(Context context, String content, TextView textView) {
        Spannable spans = (Spannable) Html.fromHtml(content);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed, so data holds the final color
        // value when the attribute resolves to a color.
        context.getTheme().resolveAttribute(R.attr.text_color_2, typedValue, true);
        int color = typedValue.data;
        for (URLSpan urlSpan : spans.getSpans(0, spans.length(), URLSpan.class)) {
            UnderlineSpan noLineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    super.updateDrawState(tp);
                    tp.setUnderlineText(false);
                    tp.setColor(color);
                }
            };

            spans.setSpan(noLineSpan, spans.getSpanStart(urlSpan), spans.getSpanEnd(urlSpan), 0);
        }

        textView.setText(spans);
    }

    public static boolean isValidUsername(CharSequence nameChars) {
        // Accepts one or more characters, each a CJK ideograph in U+4E00–U+9FA5 or U+F900–U+FA2D,
        // or a \w character (ASCII letter, digit or underscore). For example, "张三_01" matches,
        // while "a b" and an empty string do not. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$");
        Matcher matcher = pattern.matcher(nameChars);

        return matcher.matches();
    }

    /**
     * Does nothing below Lollipop. On API 23+ outside the excluded ROMs, the bar gets icon
     * contrast and a color to suit the theme; otherwise it only gets a solid fallback color,
     * because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23. In both themes, pre-Nougat devices
     * matching DeviceRomUtil.HuaweiRom.isEmui4 are left unchanged.
     */
    public static void setStatusBarForTheme(Activity activity, THEME theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (theme) {
                case DAY:
                    //android M 以上 thsi is a dirty fix by using default status bar
                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceRomUtil.LeEcoRom.isLeEco()&& !DeviceRomUtil.ZukRom.isZuk() && !DeviceRomUtil.HtcRom.isHtc())) {
                        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.text_gray_light));
                        return;
                    } else {
                        // ROMs that have MiuiRom properties but are before V9 get dark icons
                        // through the reflective setMiuiStatusBarDarkMode and a white bar, instead
                        // of the standard flag.
                        if (DeviceRomUtil.MiuiRom.hasMiuiProperties() && !DeviceRomUtil.MiuiRom.isMiuiV9OrLater()) {
                            DeviceUiUtils.setMiuiStatusBarDarkMode(activity, true);
                            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.white));
                            return;
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && DeviceRomUtil.HuaweiRom.isEmui4()) {
                            return;
                        }
                        // Setting visibility to exactly LIGHT_STATUS_BAR drops any
                        // layout-fullscreen flags set earlier, so content no longer draws behind
                        // the bar.
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //解除半透遮罩
                        activity.getWindow().setStatusBarColor(Color.WHITE);
                    }
                    break;
                case NIGHT:
                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceRomUtil.LeEcoRom.isLeEco()&& !DeviceRomUtil.ZukRom.isZuk() && !DeviceRomUtil.HtcRom.isHtc())) {
                        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.bg_black_light));
                        return;
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && DeviceRomUtil.HuaweiRom.isEmui4()) {
                            return;
                        }
                        // Zero clears every visibility flag, including the light-status-bar flag,
                        // so the icons turn light again on the dark night color.
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //解除半透遮罩
                        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.theme_night_status_bar_color));
                    }
                    break;
            }
        }
    }

    /**
     * Acts only on API 23+ and only when the visibility is not exactly
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. On the pre-V9 MiuiRom branch, dark icons are always
     * requested through reflection whatever isLightMode says, and light mode also lays content out
     * full-screen. Elsewhere, light mode sets the light-status-bar flag plus the stable
     * full-screen layout, while false sets LIGHT_STATUS_BAR alone, which removes the full-screen
     * layout flags.
     */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        try {
            View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                if (DeviceRomUtil.MiuiRom.hasMiuiProperties() && !DeviceRomUtil.MiuiRom.isMiuiV9OrLater()) {
                    DeviceUiUtils.setMiuiStatusBarDarkMode(activity, true);
                    if (isLightMode) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                } else {
                    if (isLightMode) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    } else {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The shortcut id is the icon resource id as a string, so two shortcuts made with the same
     * resPic share one id. SINGLE_TOP plus CLEAR_TOP bring an existing instance of the target to
     * the front, finishing the activities above it, and the is_from_short_cut extra marks the
     * launch as coming from a shortcut.
     */
    public static void createShortcut(Context context, Class<?> targetActivity, String title, int resPic) {
        Intent intent = new Intent(context, targetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_short_cut", true);
        intent.putExtras(bundle);
        pinOrInstallShortcut(context, resPic + "", intent, title, null, resPic);
    }

    public static void createShortcutWithType(Context context, Class<?> targetActivity, Constants.SHORTCUT_TYPE type,
                                              String id, String title, Bitmap bitmap) {
        Intent shortcutIntent = new Intent(context, targetActivity);
        Bundle bundle = new Bundle();
        // The id goes under KEY_ID for collection and user-center shortcuts and under userId for
        // user shortcuts; any other type adds no id extra.
        switch (type) {
            case COLLECTION:
            case USER_CENTER:
                bundle.putString("KEY_ID", id);
                break;
            case USER:
                bundle.putString("userId", id);
                break;
        }
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bundle.putBoolean("is_from_short_cut", true);
        shortcutIntent.putExtras(bundle);

        // The caller's id becomes the pinned shortcut id, and -1 as the resource means the bitmap
        // is the icon source.
        pinOrInstallShortcut(context, id, shortcutIntent, title, bitmap, -1);
    }

    private static void pinOrInstallShortcut(Context context, String id, Intent intent, String title,
                                             Bitmap iconBitmap, int resPic) {
        // From API 26, the pin request goes through ShortcutManager; if pinning is not supported,
        // nothing happens and no toast is shown. Older releases send the legacy launcher install
        // broadcast and always show the "added" toast, with no confirmation from the launcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                // Intents inside a ShortcutInfo must carry an action, so ACTION_VIEW is set here.
                // The same intent object is also reused for the callback PendingIntent below.
                intent.setAction(Intent.ACTION_VIEW);

                Icon icon = (iconBitmap != null) ? Icon.createWithBitmap(iconBitmap) :
                        Icon.createWithResource(context, resPic);
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, id)
                        .setIcon(icon)
                        .setShortLabel(title)
                        .setIntent(intent)
                        .build();

                // The tracking helper's hooks wrap the PendingIntent creation: one runs before
                // getBroadcast with the same arguments, and one runs after it with the result.
                PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, 0);
                PendingIntent pinnedShortcutCallbackIntent =
                        PendingIntent.getBroadcast(context, 0, intent, 0);
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(pinnedShortcutCallbackIntent, context, 0, intent, 0);

                // The system fires this IntentSender once the pin request succeeds, so it serves
                // as the success callback.
                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        pinnedShortcutCallbackIntent.getIntentSender());
            }
        } else {
            // 发送广播，添加快捷方式，title可自定义
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    title);
            if (iconBitmap != null) {
                // 添加快捷方式的图标
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            } else {
                // Without a bitmap, the icon is this app's resource referenced by resPic.
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, resPic);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            }
            context.sendBroadcast(addShortcutIntent);
            SafeToast.showShort(context, context.getString(R.string.has_added));
        }
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap. Drawables with no intrinsic size
     * report -1, and createBitmap then throws; PackageUtils.safeDrawableToBitmap catches that
     * case. Opaque drawables use RGB_565 at 2 bytes per pixel, and all others use ARGB_8888 at 4
     * bytes to keep alpha.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);     // 建立对应bitmap的画布
        // Bounds are set before drawing so the drawable fills the whole bitmap rather than
        // whatever bounds it had before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable天上到画布上
        return bitmap;
    }

    public static Bitmap captureScreenshot(Activity activity) {
        if (activity == null) {
            throw new ActivityNotFoundException();
        }

        // Goes from the content view up to its root so the capture covers the whole window.
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        view.setDrawingCacheEnabled(true);
        // The drawing cache belongs to the view, so a copy is made before caching is switched off,
        // and the caller receives its own bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static String normalizeUrl(String url) {
        if (!isValidUrl(url)) {
            String urlNormalized = "https:" + url;
            if (isValidUrl(urlNormalized)) {
                return urlNormalized;
            }

            urlNormalized = "https://" + url;
            if (isValidUrl(urlNormalized)) {
                return urlNormalized;
            }
        }

        return url;
    }

    /**
     * Returns 0 when this package's info cannot be found.
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo;
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return versionCode;
        }
        return versionCode;
    }

    /**
     * Other names callers use for dpToPx.
     */
    public static int dp2px(float dpValue) {
        return dpToPx(dpValue);
    }

    public static int dip2px(float dpValue) {
        return dpToPx(dpValue);
    }

    /**
     * The int argument widens to float and uses the same cached density.
     */
    public static int dipToPx(int dpValue) {
        return dpToPx(dpValue);
    }

    public static int dpIntToPx(int dpValue) {
        return dpToPx(dpValue);
    }

    /**
     * Capitalised alias of setStatusBarLightMode, with the same behavior.
     */
    public static void StatusBarLightMode(Activity activity, boolean isLightMode) {
        setStatusBarLightMode(activity, isLightMode);
    }

    /**
     * MIUI and EMUI ask the user for a permission before an app may add a home-screen shortcut.
     */
    public static boolean needsShortcutPermissionGuide() {
        return DeviceRomUtil.MiuiRom.isMiui() || DeviceRomUtil.HuaweiRom.isEmui();
    }

    /**
     * Always starts in a new task, so any context works, and a missing settings activity is
     * printed rather than thrown. Unlike openAppDetailSettings, it never asks for a result.
     */
    public static void openAppPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
