/*
 * Text view that works as a one-way choice. The first click reaches the caller's listener, and
 * then the view marks itself selected and turns red. Later clicks are swallowed until
 * setTextColorSelected(false) clears the state. Every click is still reported to the Sensors Data
 * tracker.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CheckTextView extends AppCompatTextView {

    public CheckTextView(Context context) {
        super(context);
        // The field initializer has already run when the constructor body starts, so this applies
        // the unselected gray for the current theme.
        setTextColorSelected(isSelected);
    }

    public CheckTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTextColorSelected(isSelected);
    }

    public CheckTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColorSelected(isSelected);
    }

    private boolean isSelected = false;

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        super.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A null listener or an already selected view skips both the callback and the
                // state change, so only the first click after a reset counts.
                if (listener != null && !isSelected) {
                    listener.onClick(v);
                    isSelected = !isSelected;
                    setTextColorSelected(isSelected);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public boolean getTextColorSelectStatus() {
        return isSelected;
    }

    public void setTextColorSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (this.isSelected) {
            setTextColor(getResources().getColor(R.color.red_100));
        } else {
            // Day or night mode is read at this moment; a later theme switch does not recolor the
            // view until this method is called again.
            if (ThemeManager.isDayMode())
                setTextColor(getResources().getColor(R.color.gray500));
            else
                setTextColor(getResources().getColor(R.color.gray500_dark));
        }
    }
}
