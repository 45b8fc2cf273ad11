/*
 * Reminder dialog that replaces CommonDialog's message text with the dialog_content_enable_push
 * layout and offers open and don't-open buttons plus a don't-remind-me view. Confirm opens
 * EnablePushDialog only when the main push switch is currently off. It then notifies the optional
 * Callback2 and dismisses. Cancel goes through CommonDialog and just dismisses, without calling
 * Callback2. The don't-remind-me view is wired in onCreate, after super has built the views.
 */
package com.obrovan.jshulib.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.SettingsUtil;

public class PushReminderDialog extends CommonDialog {

    private Callback2 listener;

    public PushReminderDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setTitle(getContext().getString(R.string.ti_shi));
        setCancelText(getContext().getString(R.string.dont_open));
        setConfirmText(getContext().getString(R.string.please_open));
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                // When the switch is already on, nothing more is requested, but the listener below
                // still fires.
                if(!SettingsUtil.isMainPushingSwitch(PushReminderDialog.this.getContext())) {
                    EnablePushDialog.showDialog(getContext());
                }
                if(listener != null) {
                    listener.onFinished();
                }
                dismiss();
            }

        });
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which sets the content view and inflates the custom
        // layout; before that, this lookup would return null.
        TextView tvMindMeAnyMore = (TextView) findViewById(R.id.tv_not_mind_me_anymore);
        tvMindMeAnyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Turns the reminder flag off and dismisses; Callback2 is not notified on this
                // path.
                SettingsUtil.setRemindUserEnablePush(getContext(), false);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_content_enable_push;
    }

    public interface Callback2 {
        void onFinished();
    }

}
