/*
 * Inflates the placeholder view for an article with no content and forwards taps on its editor
 * button to an EditorListener. BaseStateProvider.getView calls create once and caches the result.
 * switchTheme later recolors that same view from the current theme.
 */
package com.sybevik.jianshu.common.multistate;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 文章无内容时显示的状态，带编辑按钮
 */
public class ArticleState extends BaseStateProvider {
    /**
     * May be null. Clicks are then only reported to analytics and are not forwarded.
     */
    private EditorListener listener;

    public ArticleState(EditorListener listener) {
        this.listener = listener;
    }

    @Override
    public View create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content = inflater.inflate(R.layout.layout_default_article, parent, false);
        TextView editorButton = content.findViewById(R.id.btn_editor);
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicks that ViewUtils.isRepeatClick flags are dropped, so the callback does not
                // fire for them.
                if (listener != null && !ViewUtils.isRepeatClick(v)) {
                    listener.onEditorClick();
                }
                // Runs after the null and repeat checks whatever their outcome, so every click,
                // repeats included, reaches the analytics tracker.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return content;
    }

    @Override
    public void switchTheme(View v) {
        Context mContext = v.getContext();
        // A static TypedValue shared across classes. Each resolveAttribute overwrites it, so
        // resourceId must be read before the next resolve.
        TypedValue mActivityGlobalTypedValue = BaseJianShuActivity.mActivityGlobalTypedValue;
        Resources.Theme theme = mContext.getTheme();

        View rootView = v.findViewById(R.id.rootView);
        // With resolveRefs set to true, resourceId holds the resource that the theme attribute
        // points to in the active theme.
        theme.resolveAttribute(R.attr.common_bg_white_black, mActivityGlobalTypedValue, true);
        rootView.setBackgroundResource(mActivityGlobalTypedValue.resourceId);

        TextView reminderTextView = v.findViewById(R.id.tv_reminder);
        theme.resolveAttribute(R.attr.color_99_88, mActivityGlobalTypedValue, true);
        // Reads the color through the resolved id, so the attribute must refer to a color resource
        // rather than an inline color value.
        reminderTextView.setTextColor(mContext.getResources().getColor(mActivityGlobalTypedValue.resourceId));
    }

    /**
     * Callback fired from the editor button's click handler.
     */
    public interface EditorListener {
        void onEditorClick();
    }
}
