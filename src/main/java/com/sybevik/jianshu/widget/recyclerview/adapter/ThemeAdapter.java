/*
 * Re-applies a theme to the bound view holders after a global theme switch. switchTheme stores a
 * TypedValue, raises a flag and asks for a full rebind. While the flag holds, onBindViewHolder
 * calls each holder's switchTheme. A task posted to the calling thread's Handler then clears both
 * fields, so only binds that run before that task restyle their holders.
 */
package com.sybevik.jianshu.widget.recyclerview.adapter;

import android.os.Handler;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import android.util.TypedValue;

/**
 * 实现可以动态切换全局主题的Adapter
 */
public final class ThemeAdapter extends MultiTypeAdapterImpl {
    private TypedValue mTypedValue;
    private boolean mNeedSwitchTheme = false;

    @CallSuper
    @Override
    public void onBindViewHolder(AbsViewHolder<?> holder, int position) {
        super.onBindViewHolder(holder, position);
        // After the posted reset both fields are cleared, so ordinary binds skip restyling.
        if (mNeedSwitchTheme && mTypedValue != null) {
            holder.switchTheme(mTypedValue, holder.itemView.getContext().getTheme());
        }
    }

    /**
     * 刷新Adapter,之后在 {@link #onBindViewHolder(AbsViewHolder, int)} 中切换每个ViewHolder的主题
     */
    public void switchTheme() {
        TypedValue typedValue = new TypedValue();
        switchTheme(typedValue);
    }

    /**
     * 主要为全局主题切换功能提供支持,刷新后在下一次消息循环中重置切换状态
     *
     * @param typedValue 用于存储全局主题的attr value
     */
    public void switchTheme(@NonNull TypedValue typedValue) {
        this.mTypedValue = typedValue;
        this.mNeedSwitchTheme = true;
        notifyDataSetChanged();
        // Handler() binds to the calling thread's Looper, so this must run on a looper thread; the
        // reset runs as a later message, not at once.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ThemeAdapter.this.mTypedValue = null;
                ThemeAdapter.this.mNeedSwitchTheme = false;
            }
        });
    }
}
