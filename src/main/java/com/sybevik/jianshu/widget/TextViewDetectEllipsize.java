/*
 * Limits text to three lines ending in an ellipsis and toggles between collapsed and expanded when
 * tapped. On the first size change it checks whether the text is truncated, reports the result to
 * the listener, and, if the text fits, also calls onDisableEllipsize after 200 ms. switchEllipsize
 * swaps the line limit and tells the listener the new state before flipping isEllipsis.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sybevik.jianshu.common.widget.TextViewHandleLink;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

/**
 * 检测省略号，并实现折叠/展开状态切换
 */
public class TextViewDetectEllipsize extends TextViewHandleLink implements View.OnClickListener {


    public static final int MAX_LINE = 3;
    private OnEllipsizeChangeListener onEllipsizeChangeListener;
    /**
     * Limits the size-change check to the first onSizeChanged call.
     */
    private boolean firstTime = true;

    public TextViewDetectEllipsize(Context context) {
        super(context);
        // The view is its own click listener, so every tap toggles the state.
        setOnClickListener(this);
        setMaxLines(MAX_LINE);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public TextViewDetectEllipsize(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setMaxLines(MAX_LINE);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * The last detected or toggled state; switchEllipsize chooses its branch from it.
     */
    private boolean isEllipsis;

    private boolean isTextViewEllipsize() {
        // getLayout returns null before the first layout, and then the previous isEllipsis value
        // is returned unchanged.
        Layout layout = getLayout();
        LogUtil.logWarnFor(this, "layout = " + layout);
        if (null != layout) {
            int lines = layout.getLineCount();
            LogUtil.logFor(this, "lines : " + lines);
            if (lines > 0) {
                // Counted as truncated when there are more than MAX_LINE lines or the last line
                // has ellipsized characters.
                if (lines > MAX_LINE || layout.getEllipsisCount(lines - 1) > 0) {
                    isEllipsis = true;
                    LogUtil.logFor(this, "Text is ellipsized : " + isEllipsis);
                } else {
                    isEllipsis = false;
                    LogUtil.logFor(this, "Text is ellipsized : " + isEllipsis);
                }
            }
        }

        return isEllipsis;
    }

    public interface OnEllipsizeChangeListener {
        void onEllipsizeChange(boolean isEllipsis);

        void onDisableEllipsize();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        LogUtil.logFor(this, "--onClick--");
        // Toggles first, then reports the click to the analytics helper.
        switchEllipsize();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtil.logFor(this, "--onLayout-- : " + changed + " / " + left + " / " + right + " / " + top + " / " + bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.logFor(this, "--onSizeChanged-- : " + w + " / " + h);
        if (!firstTime) { // 只在首次尺寸变化时检测
            return;
        }
        if (firstTime && (!isTextViewEllipsize()) && onEllipsizeChangeListener != null) {
            // Uses a Handler on the current thread's looper and runs 200 ms later, only when the
            // text fits within the limit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEllipsizeChangeListener.onDisableEllipsize();
                }
            }, 200);
        }
        if (onEllipsizeChangeListener != null) {
            // Called even when the text fits, in which case it reports false.
            onEllipsizeChangeListener.onEllipsizeChange(isEllipsis);
        }
        firstTime = false;
    }

    /**
     * 设置监听
     */
    public void setOnEllipsizeChangeListener(OnEllipsizeChangeListener onEllipsizeChangeListener) {
        this.onEllipsizeChangeListener = onEllipsizeChangeListener;
    }

    /**
     * 切换folded、unfolded状态
     */
    public void switchEllipsize() {
        if (isEllipsis) {
            // An unlimited line count expands the text, and the listener hears false before the
            // flag is flipped.
            setMaxLines(Integer.MAX_VALUE);
            if (onEllipsizeChangeListener != null) {
                onEllipsizeChangeListener.onEllipsizeChange(false);
            }
        } else {
            setMaxLines(MAX_LINE);
            if (onEllipsizeChangeListener != null) {
                onEllipsizeChangeListener.onEllipsizeChange(true);
            }
        }
        setText(getText());
        // Flipped last, so the flag matches the state just sent to the listener. Example: true →
        // expanded, listener gets false, flag becomes false.
        isEllipsis = !isEllipsis;
    }
}
