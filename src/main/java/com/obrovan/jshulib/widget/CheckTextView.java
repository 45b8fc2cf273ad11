/*
 * A text view that acts as a one-way selection marker. The listener passed to setOnClickListener
 * runs only while the view is unselected. After it runs, the view turns selected and its text
 * turns red. The unselected colour follows ThemeManager's day or night state. Every click is
 * reported to the Sensors Data tracker.
 */
package com.obrovan.jshulib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CheckTextView extends AppCompatTextView {
    /**
     * Kept apart from the View's own selected state, which this class never touches.
     */
    private boolean selected = false;

    public CheckTextView(Context context) {
        super(context);
        setTextColorSelected(false);
    }

    public CheckTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTextColorSelected(false);
    }

    public CheckTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColorSelected(false);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // A null listener means clicks never select the view. Once the view is selected, further
        // clicks do nothing until setTextColorSelected(false) is called. Tracking runs on every
        // click.
        super.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (listener != null && !selected) {
                    listener.onClick(v);
                    selected = !selected;
                    setTextColorSelected(selected);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public boolean getTextColorSelectStatus(){
        return selected;
    }

    public void setTextColorSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            setTextColor(getResources().getColor(R.color.red_100));
        } else {
            // The theme is read only when this method runs, so the grey shade does not change on a
            // later theme switch until the method is called again.
            if (ThemeManager.isDayTheme()) {
                setTextColor(getResources().getColor(R.color.gray500));
            } else {
                setTextColor(getResources().getColor(R.color.gray500_dark));

            }
        }
    }
}
