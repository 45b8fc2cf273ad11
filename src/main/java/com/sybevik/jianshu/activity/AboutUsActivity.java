package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.inner_browser.BrowserActivity;
import com.sybevik.jianshu.settings.JianShuProfile;
import com.sybevik.jianshu.settings.diagbisus.DiagnosisActivity;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.util.ChannelUtil;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.obrovan.haruki.R;
import com.umeng.analytics.AnalyticsConfig;

public class AboutUsActivity extends BaseActivity2 {

    /**
     * Holds the value written by the last logo long press. It is derived from the stored setting
     * each time and is not read elsewhere.
     */
    private boolean debugEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_about_us);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        View jianshuCopyRightTextView = findViewById(R.id.text_jianshu_copyright);
        jianshuCopyRightTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ToastUtil.show(AboutUsActivity.this, ChannelUtil.getVersionName(AboutUsActivity.this) + "  /  "
                        + AnalyticsConfig.getChannel(AboutUsActivity.this), Toast.LENGTH_LONG);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        ImageView ivLogo = (ImageView) findViewById(R.id.img_logo);
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The new value is the stored setting inverted, so each long press alternates it.
                // A message then confirms on or off before the new value is saved.
                debugEnabled = !EditorSettings.isDebugEnabled(AboutUsActivity.this);
                if (debugEnabled) {
                    ToastUtil.show(AboutUsActivity.this, "已打开");
                } else {
                    ToastUtil.show(AboutUsActivity.this, "已关闭");
                }
                EditorSettings.setDebugEnabled(AboutUsActivity.this, debugEnabled);
                return false;
            }
        });

    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.tv_profile:
                JianShuProfile.start(this);
                break;
            case R.id.text_tab_website: {
                BrowserActivity.start(AboutUsActivity.this, "http://www.sampleapp.example");
                break;
            }
            case R.id.text_tab_webchat_account: {
                // The account name is put on the clipboard before the account profile page opens.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText("sampleapp");
                WeichatProfileFragmentActivity.start(AboutUsActivity.this);
                break;
            }
            case R.id.text_tab_sinaweibo: {
                // If the app is installed, an intent limited to its package opens the profile
                // through its custom URI scheme. If no activity resolves that intent, the tap does
                // nothing. If the app is not installed, the web page opens in the in-app browser.
                if (KeyboardUtils.isAppInstalled(this, "com.sina.weibo")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    String url = "sinaweibo://userinfo?nick=sampleapp";

                    intent.setData(Uri.parse(url));
                    intent.setPackage("com.sina.weibo");
                    if (KeyboardUtils.canResolve(AboutUsActivity.this, intent)) {
                        startActivity(intent);
                    }
                } else {
                    BrowserActivity.start(AboutUsActivity.this, "http://weibo.com/sampleapp");
                }
                break;
            }
            case R.id.text_tab_protocol:
                // Both articles are opened by fixed ids, and each gets this screen's title.
                ArticleDetailActivity.start(this, "c44d171298ce", getTitle().toString());
                break;
            case R.id.text_tab_policy:
                ArticleDetailActivity.start(this, "2ov8x3", getTitle().toString());
                break;
            case R.id.text_tab_diagnosis:
                DiagnosisActivity.start(this);
                break;
        }
    }

    public static void start(Activity act) {
        Intent intent = new Intent(act, AboutUsActivity.class);
        act.startActivity(intent);
    }
}
