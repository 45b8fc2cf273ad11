/*
 * Top-level subscription push settings: a main switch that shows or hides the per-kind section, a
 * switch for whether new subscriptions start with push on, and four rows that open
 * PushingSettingDetail. The switches first show values cached by SettingsUtil, which
 * requestPushingSetting then replaces with the server's values. Each switch change is sent to the
 * server behind a progress dialog. On success the cache is updated; on failure the switch is set
 * back to its previous state.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.sybevik.jianshu.core.http.models.PushingSettingEntity;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.ui.user.settings.pushsetting.PushingSettingDetail;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

public class PushingSettingActivity extends BaseJianShuActivity implements View.OnClickListener {

    private static final String TAG = PushingSettingActivity.class.getSimpleName();
    private SwitchCompatButton mainSwitch;
    private SwitchCompatButton defaultOpenSwitch;
    private View subContainer;
    private CancelableProgressDialog progressDialog;

    private void hideProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setDefaultOpenChecked(boolean checked) {
        defaultOpenSwitch.setIsChecked(checked);
    }

    /**
     * Keeps the main switch and the section's visibility in step; used both to apply server values
     * and to undo a failed change.
     */
    private void updateSubContainer(boolean open) {
        mainSwitch.setIsChecked(open);
        if (open) {
            subContainer.setVisibility(View.VISIBLE);
        } else {
            subContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the cached value, before any server reply arrives.
     */
    private void initDefaultOpenSwitch() {
        boolean defaultOpen = SettingsUtil.isDefaultSubscriptionPushOn(this);
        defaultOpenSwitch = (SwitchCompatButton) findViewById(R.id.default_open_switcher);
        defaultOpenSwitch.setIsChecked(defaultOpen);
        defaultOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDefaultOpenPush(isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    /**
     * On success, two cached flags are written as opposites ("on" gets open, "closed" gets !open).
     * On failure only the switch is reset to !open, and the cache keeps its previous value.
     */
    private void setDefaultOpenPush(final boolean open) {
       showProgressDialog();
        ApiManager.getInstance().setDefaultSubscriptionPush(open ? "on" : "off", new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                hideProgressDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                setDefaultOpenChecked(!open);
            }

            @Override
            public void onSuccess(ResponseBean data) {
                SafeToast.showShort(PushingSettingActivity.this, data.message);
                SettingsUtil.setDefaultSubscriptionPushOn(PushingSettingActivity.this, open);
                SettingsUtil.setDefaultSubscriptionPushClosed(PushingSettingActivity.this, !open);
            }
        });
    }

    /**
     * subContainer must already be assigned, because its visibility is set here from the cached
     * flag.
     */
    private void initMainSwitch() {
        boolean pushEnable = SettingsUtil.isSubscriptionPushOn(this);
        mainSwitch = (SwitchCompatButton) findViewById(R.id.main_pushing_switcher);
        mainSwitch.setIsChecked(pushEnable);
        mainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMainPush(isChecked);
                EventTracker.trackSettingSwitch(PushingSettingActivity.this, "enable_subscription_push");
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        if (pushEnable) {
            subContainer.setVisibility(View.VISIBLE);
        } else {
            subContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Here the dialog is hidden in onFailure and onSuccess, and onCompleted is left empty, unlike
     * in setDefaultOpenPush.
     */
    private void setMainPush(final boolean open) {
        showProgressDialog();
        ApiManager.getInstance().setSubscriptionPush(open ? "on" : "off", new DefaultHttpCallback<PushEnableEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, String message) {
                hideProgressDialog();
                updateSubContainer(!open);
            }

            @Override
            public void onSuccess(PushEnableEntity data) {
                hideProgressDialog();
                try {
                    String msg = open ? "已打开更新推送" : "已关闭更新推送";
                    SafeToast.showShort(PushingSettingActivity.this, msg);
                    subContainer.setVisibility(open ? View.VISIBLE : View.GONE);
                    SettingsUtil.setSubscriptionPushOn(PushingSettingActivity.this, open);
                    // Reports the new state to the calling screen under "is_open_push" with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("is_open_push", open);
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    // Any exception in the success steps puts the switch and the section back to
                    // the old state, as onFailure does.
                    LogUtil.logInfo(TAG, DeviceUiUtils.getStackTraceString(e));
                    updateSubContainer(!open);
                }
            }
        });
    }

    private void initViews() {
        // Looked up first because initMainSwitch sets its visibility.
        subContainer = this.findViewById(R.id.sub_container);
        initMainSwitch();
        initDefaultOpenSwitch();
        findViewById(R.id.row_followed_user).setOnClickListener(this);
        findViewById(R.id.row_followed_collection).setOnClickListener(this);
        findViewById(R.id.row_followed_novel).setOnClickListener(this);
        findViewById(R.id.row_followed_notebook).setOnClickListener(this);
        TitlebarFragment titlebarFragment = this.titlebarFragment;
        if (titlebarFragment != null) {
            titlebarFragment.setTitle(getString(R.string.article_push));
        }
    }

    /**
     * Overwrites both switches and their cached "on" flags with the server's values. A failed
     * request is ignored, so the cached values stay on screen.
     */
    private void requestPushingSetting() {
        ApiManager apiManager = ApiManager.getInstance();
        apiManager.getPushingSetting(new DefaultHttpCallback<PushingSettingEntity>() {
            @Override
            public void onSuccess(final PushingSettingEntity data) {
                super.onSuccess(data);
                updateSubContainer(data.enable_subscription_push);
                SettingsUtil.setSubscriptionPushOn(PushingSettingActivity.this, data.enable_subscription_push);
                setDefaultOpenChecked(data.default_subscription_push);
                SettingsUtil.setDefaultSubscriptionPushOn(PushingSettingActivity.this, data.default_subscription_push);
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_follow_pushing);
        // initViews needs the layout set above, and the callback of requestPushingSetting uses the
        // switches and section that initViews finds, so this order is required.
        initViews();
        requestPushingSetting();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The codes passed match PushingTypes (1 user, 2 collection, 3 notebook, 4 book), so the
        // novel row passes 4 and the notebook row passes 3.
        switch (v.getId()) {
            case R.id.row_followed_user:
                PushingSettingDetail.start(this, getString(R.string.followed_user), 1);
                break;
            case R.id.row_followed_collection:
                PushingSettingDetail.start(this, getString(R.string.followed_collection), 2);
                break;
            case R.id.row_followed_novel:
                PushingSettingDetail.start(this, getString(R.string.followed_novel), 4);
                break;
            case R.id.row_followed_notebook:
                PushingSettingDetail.start(this, getString(R.string.followed_notebook), 3);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
