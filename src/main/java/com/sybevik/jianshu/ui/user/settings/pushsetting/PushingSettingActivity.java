/*
 * Lets the user switch article-update push and its default-on setting, with each change confirmed
 * by the server, and opens detail screens for four followed-content rows. The switches first show
 * the values cached in AppPreferences; loadPushingSettings then fetches the server's values and
 * overwrites both the switches and the cache. Each toggle shows one shared loading dialog and
 * sends on or off through CommentApi, and a failure puts the switch back to its previous state. A
 * confirmed push toggle also stores the new value and returns it to the caller as the is_open_push
 * extra.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.common.widget.support.SwitchCompatButton;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.sybevik.jianshu.core.http.models.PushingSettingEntity;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.Logger;

public class PushingSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PushingSettingActivity.class.getSimpleName();
    /**
     * Created lazily by showLoading and reused by both update requests.
     */
    private LoadingDialog progressDialog;
    private SwitchCompatButton pushSwitcher, defaultOpenSwitcher;
    private View subContainer;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PushingSettingActivity.class);
        // The result for request code 1001 is set only after the server confirms a push toggle.
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_follow_pushing);
        initViews();
        loadPushingSettings();
    }

    private void initViews() {
        // subContainer must be found before initPushSwitch runs, because that method sets its
        // visibility from the cached state.
        subContainer = findViewById(R.id.sub_container);
        initPushSwitch();
        initDefaultOpenSwitch();
        findViewById(R.id.row_followed_user).setOnClickListener(this);
        findViewById(R.id.row_followed_collection).setOnClickListener(this);
        findViewById(R.id.row_followed_novel).setOnClickListener(this);
        findViewById(R.id.row_followed_notebook).setOnClickListener(this);
        if (titlebarFragment != null) {
            titlebarFragment.setTitle(getString(R.string.article_push));
        }
    }

    /**
     * 文章更新推送
     */
    private void initPushSwitch() {
        // The checked state is set before the listener is attached, so seeding the switch from the
        // cache sends no update request.
        boolean _switchState = AppPreferences.isSubscriptionPushEnabled(this);
        pushSwitcher = (SwitchCompatButton) findViewById(R.id.main_pushing_switcher);
        pushSwitcher.setIsChecked(_switchState);
        pushSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored preference changes only after the server accepts the change.
                updatePushEnabled(isChecked);
                Analytics.trackEvent(PushingSettingActivity.this, "enable_subscription_push");
            }
        });
        if (_switchState) {
            subContainer.setVisibility(View.VISIBLE);
        } else {
            subContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置 文章更新推送 开关
     */
    private void updatePushEnabled(final boolean isOpen) {
        showLoading();
        // The loading dialog is hidden in onSuccess and onFailure, because onCompleted here is
        // empty.
        CommentApi.getInstance().updateSubscriptionPushEnabled(isOpen ? "on" : "off", new SimpleCallback() {
            @Override public void onSuccess(Object o) {
                handleEnableSuccess((PushEnableEntity) o);
            }

            public void handleEnableSuccess(PushEnableEntity model) {
                hideLoading();
                // Any exception while applying the confirmed state is logged, and the switch
                // reverts to its value before the tap.
                try {
                    ToastUtils.show(PushingSettingActivity.this, isOpen ? "已打开更新推送" : "已关闭更新推送", 0);
                    subContainer.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    AppPreferences.setSubscriptionPushEnabled(PushingSettingActivity.this, isOpen);
                    Intent intent = new Intent();
                    intent.putExtra("is_open_push", isOpen);
                    // A later confirmed toggle overwrites this result, so the caller sees the last
                    // confirmed state.
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    Logger.log(TAG, ShortcutHelper.getStackTraceString(e));
                    refreshPushSwitch(!isOpen);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                // The switch reverts to its value before the tap. For example, turning it on and
                // failing sets it back to off and hides the sub rows.
                refreshPushSwitch(!isOpen);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    // 默认开启 开关
    private void initDefaultOpenSwitch() {
        // Seeded from the cache before its listener is attached, as with the push switch.
        boolean defaultState = AppPreferences.isDefaultSubscriptionPushOpen(this);
        defaultOpenSwitcher = (SwitchCompatButton) findViewById(R.id.default_open_switcher);
        defaultOpenSwitcher.setIsChecked(defaultState);
        defaultOpenSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateDefaultOpen(isChecked);
            }
        });
    }

    // 设置 默认开启推送 开关
    private void updateDefaultOpen(final boolean open) {
        showLoading();
        // Unlike the push toggle, this callback hides the loading dialog in onCompleted rather
        // than in the success or failure handlers.
        CommentApi.getInstance().updateDefaultSubscriptionPush(open ? "on" : "off", new SimpleCallback() {
            @Override public void onSuccess(Object o) {
                handleDefaultSuccess((ResponseBean) o);
            }

            public void handleDefaultSuccess(ResponseBean model) {
                // The toast shows the server's message, and both the open flag and its opposite
                // closed flag are stored so that the two stay complementary.
                ToastUtils.show(PushingSettingActivity.this, model.message, 0);
                AppPreferences.setDefaultSubscriptionPushOpen(PushingSettingActivity.this, open);
                AppPreferences.setDefaultSubscriptionPushClosed(PushingSettingActivity.this, !open);
            }

            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // After the base failure handling runs, the switch reverts to its value before the
                // tap.
                refreshDefaultOpenSwitch(!open);
            }

            public void onCompleted() {
                hideLoading();
            }
        });
    }

    /**
     * 刷新 文章更新推送 开关 样式
     */
    private void refreshPushSwitch(boolean state) {
        // The sub-settings container stays visible only while push is on, matching the switch.
        pushSwitcher.setIsChecked(state);
        if (state) {
            subContainer.setVisibility(View.VISIBLE);
        } else {
            subContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新 默认开启 开关 样式
     */
    private void refreshDefaultOpenSwitch(boolean defaulState) {
        defaultOpenSwitcher.setIsChecked(defaulState);
    }

    @Override
    public void onClick(View v) {
        String name;
        // Each row opens the detail screen with its label and a type code: user 1, collection 2,
        // novel 4, notebook 3. The codes do not follow row order.
        switch (v.getId()) {
            case R.id.row_followed_user:
                name = getString(R.string.followed_user);
                PushingSettingDetail.start(this, name, 1);
                break;
            case R.id.row_followed_collection:
                name = getString(R.string.followed_collection);
                PushingSettingDetail.start(this, name, 2);
                break;
            case R.id.row_followed_novel:
                name = getString(R.string.followed_novel);
                PushingSettingDetail.start(this, name, 4); // 连载
                break;
            case R.id.row_followed_notebook:
                name = getString(R.string.followed_notebook);
                PushingSettingDetail.start(this, name, 3);
                break;
        }
    }

    /**
     * 加载推送设置
     */
    private void loadPushingSettings() {
        // Server values replace both the switches and the cached preferences; a failed load is
        // ignored, so the cached values stay shown.
        CommentApi.getInstance().getPushingSettings(new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                handleLoadSuccess((PushingSettingEntity) o);
            }

            public void handleLoadSuccess(PushingSettingEntity entity) {
                // Each switch is refreshed before its preference is written, and the
                // default-closed flag is not touched here.
                refreshPushSwitch(entity.enable_subscription_push);
                AppPreferences.setSubscriptionPushEnabled(PushingSettingActivity.this, entity.enable_subscription_push);
                refreshDefaultOpenSwitch(entity.default_subscription_push);
                AppPreferences.setDefaultSubscriptionPushOpen(PushingSettingActivity.this, entity.default_subscription_push);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    private void showLoading() {
        // One dialog instance is kept and shown only if it is not already showing, so back-to-back
        // requests do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {
        // Does nothing if no dialog has been created yet or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
