/*
 * Acts as a LayoutInflater.Factory2 for an AppCompatActivity. It creates each inflated view, first
 * through the activity's AppCompat delegate and then through ViewProducer, and records which of
 * the view's XML attributes point at theme attributes. applyTheme later resolves every recorded
 * attribute against the activity's current theme and hands the result to the matching ThemeAttr
 * for its view. release() drops the records and the activity, after which inflation falls to the
 * inflater's default path.
 */
package com.sybevik.jianshu.common.base.theme2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemeLayoutInflater implements LayoutInflater.Factory2 {
    private AppCompatActivity activity;
    /**
     * One entry per themed attribute of each inflated view, in inflation order; the list is only
     * cleared by release.
     */
    private List<ThemeAttr> themeAttrs = new ArrayList<>();

    public ThemeLayoutInflater(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }

    private void collectThemeAttrs(AttributeSet attrs, View view) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            // A theme reference appears in the AttributeSet as '?' followed by the attribute's
            // decimal id, so '?123' yields 123. The value must start with '?' and be numeric after
            // it, or parseInt throws. Attributes ThemeTools does not support are skipped.
            if (!TextUtils.isEmpty(value) && value.contains("?") && ThemeTools.INSTANCE.isSupportType(name)) {
                int resId = Integer.parseInt(value.substring(1));
                ThemeAttr themeAttr = ThemeTools.INSTANCE.getSkinAttr(name);
                if (themeAttr != null) {
                    themeAttr.setView(view);
                    themeAttr.setResId(resId);
                    this.themeAttrs.add(themeAttr);
                }
            }
        }
    }

    public void applyTheme() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.activity.getTheme();
        for (ThemeAttr themeAttr : this.themeAttrs) {
            // The same TypedValue is overwritten for each entry. Entries without a view are
            // resolved but not applied. This method needs the activity, so it must run before
            // release().
            theme.resolveAttribute(themeAttr.getResId(), typedValue, true);
            if (themeAttr.getView() != null) {
                themeAttr.applyTheme(themeAttr.getView(), typedValue);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // Returning null here leaves the view to the inflater; the parent-aware overload below
        // does the work.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // After release() the factory declines every view.
        if (this.activity == null) return null;

        View view = activity.getDelegate().createView(parent, name, context, attrs);
        if (view == null) {
            view = ViewProducer.INSTANCE.createViewFromTag(context, name, attrs);
        }
        // A null result lets the inflater create the view itself, and that view's attributes are
        // then not recorded.
        if (view == null) return null;

        collectThemeAttrs(attrs, view);
        return view;
    }

    public void release() {
        this.themeAttrs.clear();
        this.activity = null;
    }
}
