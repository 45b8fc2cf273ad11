/*
 * Translucent guide dialog that shows one layout and closes when its contentView is tapped; the
 * dismiss listener given to the constructor runs on every dismissal.
 */
package com.sybevik.jianshu.ui.user.collection.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.sybevik.jianshu.common.widget.dialogs.TranslucentDialog;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PushEnableGuideDialog extends TranslucentDialog {
    public PushEnableGuideDialog(Context context, DialogInterface.OnDismissListener listener) {
        super(context);
        // Set at construction, so it fires for the tap-to-close path and for any other dismissal.
        setOnDismissListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collection_push_enable_guide);
        // The whole contentView acts as the close target, so a tap anywhere on it closes the
        // guide.
        findViewById(R.id.contentView).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
