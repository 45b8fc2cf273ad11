package com.sybevik.jianshu.ui.user.settings.about.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.user.settings.WeichatProfileFragmentActivity;
import com.sybevik.jianshu.ui.user.settings.diagbisus.DiagnosisActivity;
import com.obrovan.haruki.R;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.SettingsPrefs;

public class AboutUsActivity extends BaseJianShuActivity {

    @Override
    protected void initView() {
        super.initView();

        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still run when the finger lifts.
        findViewById(R.id.text_jianshu_copyright).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showChannelDialog();
                return false;
            }
        });
    }

    private void showChannelDialog() {
        // Menu positions match the labels array by index. Position 0 toasts the channel from
        // ChannelUtil; position 1 stores tinker_test_device as true and toasts a confirmation. Any
        // other position does nothing.
        new ListMenuDialog(this, new String[]{"渠道", "设置为tinker测试设备"}, new ListMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        SafeToast.showShort(AboutUsActivity.this, "渠道号：" + ChannelUtil.getChannel());
                        break;
                    case 1:
                        SettingsPrefs.setBoolean("tinker_test_device", true);
                        SafeToast.showShort(AboutUsActivity.this, "设置成功");
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_about_us);
        initView();
    }

    @Override
    public void onMyClick(View view) {
        // Rapid repeat taps are dropped before any branch runs, so a double tap does not open two
        // screens.
        if (ViewUtils.isRapidClick()) return;
        switch (view.getId()) {

            case R.id.text_tab_webchat_account:
                // The account name is put on the clipboard before the profile screen opens, and it
                // stays there after the switch.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText("siteofficial");
                WeichatProfileFragmentActivity.start(this);
                break;

            case R.id.tv_profile:
                BrowserActivity.launch(this, ApiUrls.contact);
                break;

            case R.id.text_tab_sinaweibo:
                if (DeviceUiUtils.isPackageInstalled(this, "com.sina.weibo")) {
                    Intent weiboIntent = new Intent(Intent.ACTION_VIEW);
                    weiboIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    weiboIntent.setData(Uri.parse("sinaweibo://userinfo?nick=" + "示例"));
                    weiboIntent.setPackage("com.sina.weibo");
                    if (DeviceUiUtils.isIntentResolvable(this, weiboIntent)) {
                        startActivity(weiboIntent);
                    }
                } else {
                    BrowserActivity.launch(this, "https://weibo.com/siteofficial");
                }
                break;

            case R.id.text_tab_website:
                BrowserActivity.launch(this, "https://www.site.example");
                break;

            case R.id.text_tab_policy:
                // The policy and protocol rows use the same bus route, each with its own fixed
                // article id, and both pass the current activity title along.
                BusinessBus.post(this, "article/callArticleDetailActivity", "2ov8x3", getTitle().toString());
                break;

            case R.id.text_tab_protocol:
                BusinessBus.post(this, "article/callArticleDetailActivity", "c44d171298ce", getTitle().toString());
                break;
            case R.id.text_tab_diagnosis:
                DiagnosisActivity.start(this);
                break;
        }
    }
}
