/*
 * A SwitchCompat whose thumb image follows its checked state: checked shows the write icon and
 * unchecked shows the preview icon. Every constructor starts on the unchecked thumb. Both
 * setIsChecked and the listener wrapper installed by setOnCheckedChangeListener update the thumb,
 * and the wrapper also reports each change to the Sensors Data click tracker.
 */
package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.sybevik.jianshu.common.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EditorModeSwitchCompat extends SwitchCompat {
    public EditorModeSwitchCompat(Context context) {
        super(context);
        switchCompatStatus(false);
    }

    private void switchCompatStatus(boolean isChecked) {
        if (isChecked) {
            this.setThumbResource(R.drawable.float_write_icon);
        } else {
            this.setThumbResource(R.drawable.float_preview_icon);
        }
    }

    public void setIsChecked(boolean checked) {
        this.setChecked(checked);
        // The thumb is set here directly because a wrapped listener exists only after
        // setOnCheckedChangeListener has been called, and setChecked fires no listener when the
        // value does not change.
        switchCompatStatus(checked);
    }

    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // A wrapper is installed even for a null listener, so the thumb keeps tracking changes
        // after a listener is cleared. The thumb updates before the caller's listener runs.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchCompatStatus(isChecked);
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    public EditorModeSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchCompatStatus(false);
    }

    public EditorModeSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        switchCompatStatus(false);
    }
}
