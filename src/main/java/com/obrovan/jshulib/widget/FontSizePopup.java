/*
 * A centred popup with four font-size buttons, a theme switch, cancel and confirm. A font button
 * saves the size and at once calls the matching JavaScript function in the WebView, but only when
 * a WebView is present. Confirm saves whichever font button is selected. The theme switch posts a
 * ThemeChangeEvent on the event bus. While the popup is shown, a half-transparent view covers the
 * activity's content and is removed again on dismiss.
 */
package com.obrovan.jshulib.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.ThemeChangeEvent;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

public class FontSizePopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    /**
     * When null, the font buttons only change which button is selected. Nothing is saved until
     * confirm.
     */
    private WebView  webView;
    private View     anchorView;
    private View     contentView;

    /**
     * The activity's content frame, which holds the dim overlay while the popup is shown.
     */
    private ViewGroup parentView;
    private View      dimView;

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (parentView != null) {
                parentView.removeView(dimView);
            }
        }
    };

    /**
     * The order matters here. contentView must be inflated first, because setupWindow and
     * bindFontButtons both read it. setupWindow also stores the activity that bindFontButtons uses
     * to read the saved font size.
     */
    public FontSizePopup(Activity activity, View anchorView) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_font_size_in_setting, null);
        setupWindow(activity);
        bindFontButtons();
        this.anchorView = anchorView;
        // Cancel and confirm are null-checked because the layout may lack them. The font and theme
        // buttons are assumed to exist.
        TextView mCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        if (mCancel != null) {
            mCancel.setOnClickListener(this);
        }
        TextView mSure = (TextView) contentView.findViewById(R.id.tv_sure);
        if (mSure != null) {
            mSure.setOnClickListener(this);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each font branch follows one pattern. For example, "small" marks its button, then, with
        // a WebView present, saves FONT_SIZE.SMALL and calls setFontsizeSmall() in the page.
        if (v.getId() == R.id.text_font_small) {
            LogUtil.logFor(this, "---- font small ------");
            ProgressHelper.markSelected(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.SMALL);
                webView.loadUrl("javascript:setFontsizeSmall()");
                JSHookAop.loadUrl(webView, "javascript:setFontsizeSmall()");
                applyFontSize(24);
            }
        } else if (v.getId() == R.id.text_font_normal) {
            LogUtil.logFor(this, "---- font normal ------");
            ProgressHelper.markSelected(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.NORMAL);
                webView.loadUrl("javascript:setFontsizeNormal()");
                JSHookAop.loadUrl(webView, "javascript:setFontsizeNormal()");
                applyFontSize(26);
            }
        } else if (v.getId() == R.id.text_font_larger) {
            LogUtil.logFor(this, "---- font big ------");
            ProgressHelper.markSelected(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGER);
                webView.loadUrl("javascript:setFontsizeBig()");
                JSHookAop.loadUrl(webView, "javascript:setFontsizeBig()");
                applyFontSize(28);
            }
        } else if (v.getId() == R.id.text_font_largest) {
            LogUtil.logFor(this, "---- font large ------");
            ProgressHelper.markSelected(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGEST);
                webView.loadUrl("javascript:setFontsizeLarge()");
                JSHookAop.loadUrl(webView, "javascript:setFontsizeLarge()");
                applyFontSize(30);
            }
        } else if (v.getId() == R.id.text_switch_theme) {
            ProgressHelper.markSelected(v);
            // Asks for the opposite of the current theme: a day theme posts "night". The popup
            // then closes at once.
            EventBus.getInstance().post(new ThemeChangeEvent(ThemeManager.isDayTheme() ? "night" : "day"));
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            // Checks the buttons from small to largest, and the first selected one is saved. If
            // none is selected, nothing is saved. Unlike the font branches, this path saves even
            // when there is no WebView.
            if (contentView.findViewById(R.id.text_font_small).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.SMALL);
            } else if (contentView.findViewById(R.id.text_font_normal).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.NORMAL);
            } else if (contentView.findViewById(R.id.text_font_larger).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGER);
            } else if (contentView.findViewById(R.id.text_font_largest).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGEST);
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private void applyFontSize(int fontSize) {

    }

    /**
     * Focusable and outside-touchable, so the popup receives key events and closes on touches
     * outside it. The background comes from the theme's common_bg attribute. The dim view is built
     * here but added only in show().
     */
    private void setupWindow(Activity activity) {
        this.activity = activity;
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.common_bg, typedValue, true);
        setBackgroundDrawable(activity.getResources().getDrawable(typedValue.resourceId));
        setOnDismissListener(dismissListener);
        parentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        dimView = new View(activity);
        dimView.setBackgroundColor(activity.getResources().getColor(R.color.half_transaction));
    }

    private void bindFontButtons() {
        View smallFontButton = contentView.findViewById(R.id.text_font_small);
        View normalFontButton = contentView.findViewById(R.id.text_font_normal);
        View largeFontButton = contentView.findViewById(R.id.text_font_larger);
        View largestFontButton = contentView.findViewById(R.id.text_font_largest);
        View switchThemeButton = contentView.findViewById(R.id.text_switch_theme);


        smallFontButton.setOnClickListener(this);
        normalFontButton.setOnClickListener(this);
        largeFontButton.setOnClickListener(this);
        largestFontButton.setOnClickListener(this);
        switchThemeButton.setOnClickListener(this);

        // Marks the button that matches the stored size. A value outside these four cases leaves
        // no button marked.
        SettingsUtil.FONT_SIZE fontSize = SettingsUtil.getFontSize(activity);
        switch (fontSize) {
            case SMALL:
                ProgressHelper.markSelected(smallFontButton);
                break;
            case NORMAL:
                ProgressHelper.markSelected(normalFontButton);
                break;
            case LARGER:
                ProgressHelper.markSelected(largeFontButton);
                break;
            case LARGEST:
                ProgressHelper.markSelected(largestFontButton);
                break;
        }
    }


    /**
     * The animation is set before showing. The WebView is the preferred anchor, then anchorView.
     * If neither is set, no window appears, yet the dim view is still added.
     */
    public void show() {
        setAnimationStyle(R.style.PopupAnimationFadeIn);
        if (webView != null) {
            super.showAtLocation(webView, Gravity.CENTER, 0, 0);
        } else if (anchorView != null) {
            super.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
        if (parentView != null) {
            parentView.addView(dimView);
        }
    }
}
