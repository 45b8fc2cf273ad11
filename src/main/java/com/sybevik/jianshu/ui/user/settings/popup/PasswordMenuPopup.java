/*
 * Builds a 180dp-wide popup from the popup_reward layout, whose password row calls back to the
 * caller and then closes the popup. Callers set a listener with setCallback and then call
 * showBelowAnchor with a view id from the same activity. The popup takes focus and is dismissed by
 * touches outside it.
 */
package com.sybevik.jianshu.ui.user.settings.popup;

import android.app.Activity;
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

public class PasswordMenuPopup extends PopupWindow {

    private Activity activity;
    private LinearLayout passwordMenu;
    private OnPasswordClickListener callback;

    public PasswordMenuPopup(final Activity contexts) {
        super(contexts);
        activity = contexts;
        LayoutInflater inflater = (LayoutInflater) contexts
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.popup_reward, null);

        setContentView(root);
        setWidth(DeviceUiUtils.dpToPx(180.0F));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable is set because on older Android versions PopupWindow dismisses on
        // outside touch only when it has one. A transparent one keeps the layout's own look.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);


        passwordMenu = (LinearLayout) root.findViewById(R.id.menu_password);
        passwordMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a callback the tap is ignored and the popup stays open; with one, the
                // callback fires and then the popup dismisses.
                if (callback != null) {
                    callback.onItemSetPassword();
                    dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setCallback(OnPasswordClickListener callback) {
        this.callback = callback;
    }

    public void showBelowAnchor(int anchorViewId) {
        // The anchor is looked up in the activity passed to the constructor. The popup is shifted
        // 8dp upward with no horizontal offset, so it overlaps the anchor's bottom edge.
        View vAnchor = activity.findViewById(anchorViewId);
        this.showAsDropDown(vAnchor, DeviceUiUtils.dpToPx(0.0F), DeviceUiUtils.dpToPx(-8.0F));
    }

    public interface OnPasswordClickListener {
        void onItemSetPassword();
    }
}
