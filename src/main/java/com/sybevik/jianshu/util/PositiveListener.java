/*
 * Settings-button callback for the delayed intro path: it opens the app detail settings, then
 * posts DelayedStepRunnable one second later, which reads this object's activity and useType to
 * show step two.
 */
package com.sybevik.jianshu.util;

import android.app.Activity;
import android.os.Handler;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;

final class PositiveListener implements DialogUtils.PositiveCallback {
    final Activity activity;
    final OppoIntroUtil.USE_TYPE useType;


    PositiveListener(Activity activity, OppoIntroUtil.USE_TYPE useType) {
        this.activity = activity;
        this.useType = useType;
    }

    @Override
    public void onPositiveClicked() {
        DeviceUiUtils.openAppDetailSettingsForResult(activity);
        //延迟1000毫秒显示第二步
        new Handler().postDelayed(new DelayedStepRunnable(this), 1000);
    }
}
