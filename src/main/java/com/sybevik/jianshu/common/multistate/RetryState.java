/*
 * Supplies the load-failure view: a message, a themed retry icon and a retry button that calls
 * RetryListener.onRetry. It is inflated once through getView. switchTheme re-resolves the title
 * color and the icon on the given view by id lookup.
 */
package com.sybevik.jianshu.common.multistate;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RetryState extends BaseStateProvider {
    /**
     * May be null. The button then still reports clicks to analytics but retries nothing.
     */
    private RetryListener listener;

    public RetryState(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public View create(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.layout_retry, parent, false);
        TextView tvTitle = content.findViewById(R.id.tv_title);
        // The title and button texts come from string resources, so the layout's own text is
        // replaced.
        tvTitle.setText(R.string.retry_info_no_emoj);
        ImageView ivRetry = content.findViewById(R.id.iv_retry);
        // Writes into the shared static TypedValue, and the next line reads resourceId before it
        // can be overwritten.
        context.getTheme().resolveAttribute(R.attr.icon_cover_retry, BaseJianShuActivity.mActivityGlobalTypedValue, true);
        ivRetry.setImageResource(BaseJianShuActivity.mActivityGlobalTypedValue.resourceId);
        Button btnRetry = content.findViewById(R.id.btn_retry);
        btnRetry.setText(R.string.retry_load);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicks that ViewUtils.isRepeatClick flags skip onRetry, so a burst of taps does
                // not start a retry for each one it catches.
                if (listener != null && !ViewUtils.isRepeatClick(v)) {
                    listener.onRetry();
                }
                // Runs for every click, whether or not onRetry fired.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return content;
    }

    @Override
    public void switchTheme(View v) {
        Context mContext = v.getContext();
        TypedValue mActivityGlobalTypedValue = BaseJianShuActivity.mActivityGlobalTypedValue;
        Resources.Theme theme = mContext.getTheme();

        // Views are looked up by id on the argument, so it must be the view that create returned.
        TextView titleTextView = v.findViewById(R.id.tv_title);
        theme.resolveAttribute(R.attr.color_99_88, mActivityGlobalTypedValue, true);
        titleTextView.setTextColor(mContext.getResources().getColor(mActivityGlobalTypedValue.resourceId));

        ImageView ivRetry = v.findViewById(R.id.iv_retry);
        // The icon is re-resolved because create set it from the theme that was active at that
        // time.
        theme.resolveAttribute(R.attr.icon_cover_retry, BaseJianShuActivity.mActivityGlobalTypedValue, true);
        ivRetry.setImageResource(BaseJianShuActivity.mActivityGlobalTypedValue.resourceId);
    }

    /**
     * Callback fired by the retry button after null and repeat-click checks.
     */
    public interface RetryListener {
        void onRetry();
    }
}
