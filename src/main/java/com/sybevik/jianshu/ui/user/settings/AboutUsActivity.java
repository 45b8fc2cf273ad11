package com.sybevik.jianshu.ui.user.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ListDialog;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.core.config.ArticleUrls;
import com.sybevik.jianshu.ui.articleV2.navigation.NoteNavigator;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.user.settings.diagbisus.DiagnosisActivity;
import com.obrovan.haruki.R;

import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.ChannelUtils;
import jianshu.foundation.util.DebugPreferences;

public class AboutUsActivity extends BaseActivity {
    /**
     * Holds the value last written by the logo toggle; the next toggle reads the stored
     * preference, not this field.
     */
    private boolean visualTrackingEnabled = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentViewWithTitlebar(R.layout.activity_about_us);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        View copyRight = findViewById(R.id.text_jianshu_copyright);
        copyRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showChannelDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        ImageView ivLogo = (ImageView) findViewById(R.id.img_logo);
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The stored flag is read and inverted, so each long press flips the persisted
                // value: stored false becomes true, shows the opened toast and is saved back.
                visualTrackingEnabled = !AppPreferences.isVisualTrackingEnabled(AboutUsActivity.this);
                if (visualTrackingEnabled) {
                    ToastUtils.show(AboutUsActivity.this, "可视化埋点已打开");
                } else {
                    ToastUtils.show(AboutUsActivity.this, "可视化埋点已关闭");
                }
                AppPreferences.setVisualTrackingEnabled(AboutUsActivity.this, visualTrackingEnabled);
                return false;
            }
        });
    }

    private void showChannelDialog() {
        // Position 0 toasts the channel from ChannelUtils, and position 1 writes
        // tinker_test_device as true to the debug preferences; any other position does nothing.
        ListDialog dialog = new ListDialog(this, new String[] { "渠道", "设置为tinker测试设备" }, new ListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        ToastUtils.show(AboutUsActivity.this, "渠道号：" + ChannelUtils.getChannel(AboutUsActivity.this), 0);
                        break;
                    case 1:
                        DebugPreferences.putBoolean("tinker_test_device", true);
                        ToastUtils.show(AboutUsActivity.this, "设置成功", 0);
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onMyClick(View v) {
        // Taps within the fast-click window are dropped, so one tap cannot open a screen twice.
        if(FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_profile:
                BrowserActivity.start(this, ArticleUrls.PROFILE);
                break;
            case R.id.text_tab_website:
                BrowserActivity.start(this, "https://www.notes-app.example");
                break;
            case R.id.text_tab_webchat_account:
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                mClipboardManager.setText("exampleapp");
                WeichatProfileFragmentActivity.start(this);
                break;
            case R.id.text_tab_sinaweibo:
                // The explicit Weibo component is tried only when the package is installed; if
                // that activity cannot be started, or the app is absent, the same page opens in
                // the in-app browser.
                if (ShortcutHelper.isAppInstalled(this, "com.sina.weibo")) {
                    try {
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        intent.putExtra("uid", "1234567890");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        BrowserActivity.start(this, "https://weibo.com/exampleapp");
                    }
                } else {
                    BrowserActivity.start(this, "https://weibo.com/exampleapp");
                }
                break;
            case R.id.text_tab_protocol: {
                // Protocol and policy open fixed notes by id and pass this screen's title along.
                NoteNavigator.openNote(AboutUsActivity.this, "c44d171298ce", getTitle().toString());
                break;
            }
            case R.id.text_tab_policy: {
                NoteNavigator.openNote(AboutUsActivity.this, "2ov8x3", getTitle().toString());
                break;
            }
            case R.id.text_tab_diagnosis: {
                DiagnosisActivity.start(this);
                break;
            }
        }
    }

    public static void start(Activity act) {
        Intent intent = new Intent(act, AboutUsActivity.class);
        act.startActivity(intent);
    }

}
