/*
 * Shows a diagnostics screen that puts device, ROM, network, screen, app version and signed-in
 * user details into one formatted text view, built once in onCreate. The toolbar's overflow item
 * opens a popup menu with two actions: copy that text to the clipboard, or capture the screen to a
 * PNG file and open a share window for it. The screenshotFile field links the screenshot steps.
 * saveScreenshot sets or clears it, the screenshot action opens the share window only when it is
 * non-null, and onShareType reads its path once a share target is picked.
 */
package com.sybevik.jianshu.settings.diagbisus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity3;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.sharing.picture.ShareTextGenerator;
import com.sybevik.jianshu.sharing.picture.ShareWindow;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.NetworkUtil;
import com.sybevik.jianshu.util.SettingsFlags;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.UidUtils;
import com.obrovan.haruki.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagnosisActivity extends BaseActivity3 implements Toolbar.OnMenuItemClickListener, ShareWindow.OnShareListener {

    private LinearLayout rootLayout;
    /**
     * Reassigned on every screenshot attempt. onShareType reads it to pass the image path to the
     * share window.
     */
    private File screenshotFile;
    private ShareWindow shareWindow;
    private TextView phoneInfoView;
    private Toolbar toolbar;

    /**
     * Starts the screen with no extras, because everything it shows is read from the device and
     * the app at creation time.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,DiagnosisActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagosis);
        initViews();

        String romVersion = getRomVersion();
        // Fills the phone_all_info format string by position, so the order of these arguments must
        // match its placeholders. Screen sizes and the user id are converted to strings first, and
        // the current user object is dereferenced for its nickname.
        String phoneAllInfo = getString(R.string.phone_all_info, getBrand(), getModel(), getSdkVersion(),
                romVersion, UidUtils.getDeviceId(this), getNetworkType(), String.valueOf(UidUtils.getScreenWidth(this)),String.valueOf(UidUtils.getScreenHeight(this)), KeyboardUtils.getDeviceInfo((Context) this),
                getCurrentTimeString(), JSMainApplication.getAppVersion(), String.valueOf(JSMainApplication.getInstance().getUserId()), JSMainApplication.getInstance().getUser().nickname);
        phoneInfoView.setText(phoneAllInfo);

    }

    private String getCurrentTimeString(){
        // Uses the device's local time on a 24-hour clock with second precision, so 2 p.m. is
        // written with hour 14.
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  sDateFormat.format(new Date());
    }

    private void initViews() {
        phoneInfoView = (TextView) findViewById(R.id.tv_phone_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootLayout = (LinearLayout)findViewById(R.id.ll_root);

        // Makes the toolbar the action bar, so onCreateOptionsMenu inflates toolbar_menu into it.
        // Item clicks reach onMenuItemClick through the listener set below.
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.diagnostic_application);
        toolbar.setOnMenuItemClickListener(this);
    }

    private void showShareWindow(){
        // The share text is only the screen title. The image itself is passed later, in
        // onShareType.
        ShareTextGenerator sharingTextGenerator = new ShareTextGenerator() {
            @Override
            public String getShareText() {
                return getString(R.string.diagnostic_application);
            }
        };
        // A new window is built on each call and replaces the field that onShareType later uses.
        shareWindow = new ShareWindow(this,sharingTextGenerator);
        shareWindow.show(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    private String getNetworkType(){
      // Mobile data is checked first, so when both connections report connected the mobile-network
      // label wins. With neither connected, the no-connection label is returned.
      return NetworkUtil.isMobileConnected()?"移动网络":NetworkUtil.isWifiConnected()?"Wifi":"无网络连接";
    }
    /**
     * Checks vendor-specific ROMs in a fixed order and returns the first match. Some branches test
     * Build.MANUFACTURER substrings case-sensitively, which is why both a lower-case and a
     * capitalised spelling are listed; others rely on helper detection. A branch that reads a
     * system property returns whatever that lookup yields, and with no match the result is
     * "Unknown".
     */
    private String getRomVersion() {
        String vendorString = Build.MANUFACTURER;
        String romVersion = "Unknown";
        if (SettingsFlags.MiuiUtils.isMiui()) {
            romVersion = "MIUI " + SettingsFlags.MiuiUtils.getVersion();
        } else if (vendorString.contains("Meizu")) {
            romVersion = SettingsFlags.MeizuUtils.getVersion();
        } else if (vendorString.contains("huawei") || vendorString.contains("Huawei")
                || vendorString.contains("honor")) {
            romVersion = SettingsFlags.getSystemProperty("ro.build.version.emui");
        } else if (SettingsFlags.ColorOsUtils.isColorOs()) {
            romVersion = "Color OS " + SettingsFlags.ColorOsUtils.getVersion();
        } else if (SettingsFlags.OppoUtils.isOppo()) {
            romVersion = SettingsFlags.OppoUtils.getVersion();
        } else if (vendorString.contains("smartisan") || vendorString.contains("Smartisan")) {
            romVersion = SettingsFlags.getSystemProperty("ro.smartisan.version");
        } else if (SettingsFlags.SmartisanUtils.isSmartisan()) {
            romVersion = SettingsFlags.SmartisanUtils.getVersion();
        } else {
            romVersion = "Unknown";
        }
        return romVersion;
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getBrand() {
        return Build.BRAND;
    }

    private String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the more item is handled. Every path returns false, so the click is never reported
        // as consumed.
        switch (item.getItemId()){
            case R.id.menu_more:

                showMoreMenu();

                break;
            default:
                break;
        }

        return false;
    }

    private void showMoreMenu(){
        // A new popup is created on each tap, anchored to the menu_more item id.
        DiagnosisPopupMenu menu = new DiagnosisPopupMenu(this);
        menu.show(R.id.menu_more);
        menu.setOnMenuActionListener(new DiagnosisPopupMenu.OnMenuActionListener() {
            @Override
            public void onScreenshot() {
                // saveScreenshot runs synchronously before the null check and reassigns
                // screenshotFile at its start, so the check reflects this attempt and not an
                // earlier one.
                Bitmap bitmap = KeyboardUtils.takeScreenshot(DiagnosisActivity.this);
                saveScreenshot(bitmap);
                if (screenshotFile == null) {
                    ToastUtil.show(DiagnosisActivity.this, "截图保存失败");
                    return;
                }
                showShareWindow();
            }

            @Override
            public void onCopy() {
                // Copies exactly the text shown in the view, which is the formatted info built in
                // onCreate.
                KeyboardUtils.copyToClipboard(phoneInfoView.getText().toString(), DiagnosisActivity.this);
                ToastUtil.show(DiagnosisActivity.this, getString(R.string.has_copy));
            }
        });
    }

    private void saveScreenshot(Bitmap bitmap){
        // Always the same file at the external storage root, so each screenshot overwrites the
        // last one. Failures are logged and leave screenshotFile null, so no share window opens.
        screenshotFile = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(screenshotFile)) {
            // Quality 100 is passed, but PNG is lossless, so compression ignores the quality
            // setting.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            screenshotFile = null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            screenshotFile = null;
        }
    }

    @Override
    public void onShareType(int type) {
        // Reachable only through the window opened after screenshotFile was checked non-null. The
        // type argument is not read, so every pick shares the same image and then closes the
        // window.
        shareWindow.shareImage(screenshotFile.getAbsolutePath());
        shareWindow.dismiss();
    }
}
