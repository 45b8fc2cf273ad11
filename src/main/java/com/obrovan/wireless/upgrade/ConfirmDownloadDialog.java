/*
 * Asks the user to confirm a download. Both buttons only forward the click to callbacks held by
 * BaseDialog2: cancel goes to actionCallback and confirm goes to contentCallback. The caller
 * decides what each button does, including dismissing the dialog, so the callbacks should be set
 * before show.
 */
package com.obrovan.wireless.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialog2;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ConfirmDownloadDialog extends BaseDialog2{
    public ConfirmDownloadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_download_apk);
        this.applyDefaultMargin();
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With no callback set, a click does nothing except the tracking call, and the
                // dialog stays open.
                if (actionCallback != null) {
                    actionCallback.onAction(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Confirm uses the content callback rather than the action callback, so callers
                // must set contentCallback to react to it.
                if (contentCallback != null) {
                    contentCallback.onContentClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
