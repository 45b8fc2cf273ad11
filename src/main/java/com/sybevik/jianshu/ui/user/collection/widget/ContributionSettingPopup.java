/*
 * Dimmed popup with two switches: whether the collection accepts contributions, and whether they
 * need review. The constructor stores the initial flags and wires the switches. Each toggle is
 * reported to the listener; turning acceptance off also turns review off, reports that, and makes
 * the review switch unclickable. User toggles only notify the listener and never write the stored
 * fields. Because showAtLocation reapplies those fields before each show, a reopened popup reverts
 * to them unless setAcceptContribution or setNeedCheck was called.
 */
package com.sybevik.jianshu.ui.user.collection.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.common.widget.DimPopupWindow;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ContributionSettingPopup extends DimPopupWindow {

    /**
     * Both defaults are overwritten by the constructor.
     */
    private boolean acceptContribution = true;
    private boolean needCheck = true;

    private OnContributionChangeListener listener;
    private SwitchCompatButton acceptSwitch, checkSwitch;

    public ContributionSettingPopup(Activity activity,
                                    boolean acceptContribution, boolean needCheck) {
        super(activity, R.layout.layout_tou_gao_setting);
        this.acceptContribution = acceptContribution;
        this.needCheck = needCheck;
        // Must run after the two fields are assigned, because it reads them for the switches'
        // initial state.
        applyThemeBackground();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resyncs because user toggles leave the stored flags unchanged.
        syncSwitches();
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setAcceptContribution(boolean acceptContribution) {
        this.acceptContribution = acceptContribution;
        // acceptSwitch is set during construction, so this setter is usable right away.
        acceptSwitch.setIsChecked(acceptContribution);
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
        checkSwitch.setIsChecked(needCheck);
    }

    /**
     * Finds both switches and the cancel view and wires their listeners.
     */
    private void applyThemeBackground() {
        View contentView = getContentView();
        acceptSwitch = (SwitchCompatButton) contentView.findViewById(R.id.accept_contribution_switcher);
        checkSwitch = (SwitchCompatButton) contentView.findViewById(R.id.need_check_switcher);
        acceptSwitch.setIsChecked(acceptContribution);
        acceptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != listener)
                    listener.onAcceptChanged(isChecked);
                if (!isChecked) {
                    // 不接受投稿时，取消并禁用“需要审核”
                    checkSwitch.setIsChecked(false);
                    // The review change is reported to the listener directly.
                    if (null != listener)
                        listener.onCheckChanged(false);
                    // Blocks user taps only; setNeedCheck can still change the switch.
                    checkSwitch.setClickable(false);
                } else {
                    // Re-enables the review switch but leaves it off until the user turns it on.
                    checkSwitch.setClickable(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        checkSwitch.setIsChecked(needCheck);
        checkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != listener)
                    listener.onCheckChanged(isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        TextView cancelText = (TextView) contentView.findViewById(R.id.action_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void showAtBottom(View parent) {
        // Goes through showAtLocation so the switches are resynced first.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void syncSwitches() {
        // Null-checked, though both are assigned in the constructor.
        if (null != checkSwitch)
            checkSwitch.setIsChecked(needCheck);
        if (null != acceptSwitch)
            acceptSwitch.setIsChecked(acceptContribution);
    }

    public void setListener(OnContributionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 投稿设置修改接口
     */
    public interface OnContributionChangeListener {
        void onAcceptChanged(boolean accept);

        void onCheckChanged(boolean check);
    }
}
