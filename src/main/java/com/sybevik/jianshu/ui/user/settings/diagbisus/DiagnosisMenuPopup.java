/*
 * Shows a small dropdown menu with copy and share rows, forwards a tap on either to the
 * DiagnosisMenuListener set by the caller, and then closes itself.
 */
package com.sybevik.jianshu.ui.user.settings.diagbisus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DiagnosisMenuPopup extends PopupWindow implements View.OnClickListener {

    private LinearLayout shareLayout;
    private LinearLayout copyLayout;
    private Activity activity;
    private DiagnosisMenuListener listener;


    /**
     * Inflates the popup layout with a fixed 160dp width and a height that follows the content. It
     * takes focus and accepts outside touches, and the transparent background drawable lets an
     * outside touch dismiss it.
     */
    public DiagnosisMenuPopup(Activity context) {
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop = inflater.inflate(R.layout.pop_diagosis, null);
        setContentView(pop);

        setWidth(DeviceUiUtils.dpToPx(160));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        copyLayout = (LinearLayout) pop.findViewById(R.id.ll_copy);
        shareLayout = (LinearLayout) pop.findViewById(com.sybevik.jianshu.R.id.ll_share);
        copyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

    }

    public void setListener(DiagnosisMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs before the popup is dismissed, and the popup is dismissed after any tap,
     * even when no listener is set.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.ll_copy) {
            if (listener != null) {
                listener.onCopy();
            }
        } else if (id == com.sybevik.jianshu.R.id.ll_share) {
            if (listener != null) {
                listener.onShare();
            }
        }
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Drops down below the view with the given id in the activity, shifted 8dp upward.
     */
    public void showAtAnchor(int anchorId) {
        this.showAsDropDown(activity.findViewById(anchorId), DeviceUiUtils.dpToPx(0), DeviceUiUtils.dpToPx(-8));
    }


    /**
     * Implemented by the caller to act on the share and copy rows.
     */
    public interface DiagnosisMenuListener {
        void onShare();

        void onCopy();
    }
}
