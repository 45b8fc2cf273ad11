/*
 * Shows a switch for a notebook's seq_desc flag and saves each toggle to the server. initViews
 * must run before setData, which sets the switch from the notebook and only then attaches the
 * change listener. Each change goes through updateSeqDesc, which sends the new value. On failure
 * it reverts the switch; on success it tells the registered listener and posts a bus event.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.novel.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import jianshu.foundation.bus.BusinessBus;

public class NovelEditSwitchLayout extends LinearLayout {
    private final Context context;
    /**
     * True while a save is in flight; set in updateSeqDesc and cleared in that request's
     * onCompleted.
     */
    private boolean requesting;
    private SwitchCompatButton switchButton;
    private Notebook notebook;
    private OnNovelSwitchListener listener;

    public NovelEditSwitchLayout(Context context) {
        this(context, null);
    }

    public NovelEditSwitchLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovelEditSwitchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void initViews() {
        switchButton = findViewById(R.id.novel_setting_switchbutton);
    }

    public void setData(Notebook notebook) {
        if (notebook == null) return;
        this.notebook = notebook;
        boolean seqDesc = notebook.isSeq_desc();
        // The state is applied before this setData call attaches its listener, so on the first
        // call the notebook's own value isn't sent back to the server.
        switchButton.setIsChecked(seqDesc);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSeqDesc(isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void updateSeqDesc(final boolean seqDesc) {
        // A toggle while a save is pending is dropped without a request, leaving the switch
        // showing the new state.
        if (notebook == null || requesting) return;
        requesting = true;
        HashMap<String, String> params = new HashMap<>();
        // The boolean is sent as the string "true" or "false".
        params.put("seq_desc", String.valueOf(seqDesc));
        ApiManager.getInstance().saveNoteDetail(notebook.id, params, new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
                requesting = false;
            }

            @Override
            public void onFailure(int code, String message) {
                SafeToast.showShort(context, context.getString(R.string.novel_edit_order_fail));
                // Sets the switch back to the opposite of the requested value; for example a
                // failed save of true leaves it unchecked.
                switchButton.setIsChecked(!seqDesc);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null && "success".equalsIgnoreCase(responseBean.message)) {
                    SafeToast.showShort(context, context.getString(R.string.novel_edit_order_success));
                }
                // The listener call and the bus event run on every successful response, even when
                // the message isn't "success" and no toast was shown.
                if (listener != null) {
                    listener.onSeqDescChanged(seqDesc);
                }
                // Posts event code 3004 to the route novel/toPostAnalysisEvent with this view's
                // context.
                BusinessBus.post(context, "novel/toPostAnalysisEvent", 3004);
            }
        });
    }

    /**
     * Replaces any listener set before; passing null stops notifications.
     */
    public void setOnNovelSwitherListener(OnNovelSwitchListener listener) {
        this.listener = listener;
    }

    public interface OnNovelSwitchListener {
        void onSeqDescChanged(boolean seq_desc);
    }
}
