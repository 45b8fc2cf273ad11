/*
 * Shows a centered popup where the reader picks one of four article font sizes or switches between
 * day and night themes. The constructor inflates the layout, sets up the window and a dim overlay
 * view, then marks the saved size as selected. Tapping a size selects its view, saves the size
 * through SettingsUtil and applies it to the page through ArticleDisplayHelper and the JS bridge,
 * so the change shows while the popup is still open. show() adds the overlay to the activity's
 * content view and the dismiss listener removes it, so the two calls work as a pair.
 */
package com.obrovan.wireless.articleV2.widgets;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.ThemeChangeEvent;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.obrovan.article.R;
import com.obrovan.wireless.articleV2.util.ArticleDisplayHelper;
import com.obrovan.wireless.articleV2.jsbrige.X5ArticleJsBridge;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.event.RxBus;
import jianshu.foundation.util.SettingsUtil;

public class FontSizePopup extends PopupWindow implements View.OnClickListener {
    private WebView webView;
    /**
     * Assigned in setupWindow rather than directly by the constructor; onClick and
     * initFontSelection read and save the font size through it.
     */
    private FragmentActivity activity;
    private View popupView;
    private ViewGroup contentContainer;
    private View dimView;
    /**
     * Fallback anchor for show(), used only when webView is null; when both are null the window is
     * not shown.
     */
    private View anchorView;
    private X5ArticleJsBridge jsBridge;

    /**
     * Removes the overlay that show() added; removeView does nothing when dimView is not a child
     * of the container.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (contentContainer != null) {
                contentContainer.removeView(dimView);
            }
        }
    };

    /**
     * Order matters: setupWindow stores activity and sets the content view before
     * initFontSelection reads the saved size with that activity.
     */
    public FontSizePopup(FragmentActivity activity, WebView webView, X5ArticleJsBridge jsBridge) {
        this.webView = webView;
        this.jsBridge = jsBridge;
        this.popupView = LayoutInflater.from(activity).inflate(R.layout.pop_font_size, null);
        setupWindow(activity);
        initFontSelection();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each size button marks itself selected, and only when a WebView is present saves the
        // size and pushes it to the page right away; without a WebView the choice is only visual.
        if (v.getId() == R.id.text_font_small) {
            ProgressHelper.selectView(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.SMALL);
                ArticleDisplayHelper.setFontSize(jsBridge, SettingsUtil.FONT_SIZE.SMALL);
            }
        } else if (v.getId() == R.id.text_font_normal) {
            ProgressHelper.selectView(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.NORMAL);
                ArticleDisplayHelper.setFontSize(jsBridge, SettingsUtil.FONT_SIZE.NORMAL);
            }
        } else if (v.getId() == R.id.text_font_larger) {
            ProgressHelper.selectView(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGER);
                ArticleDisplayHelper.setFontSize(jsBridge, SettingsUtil.FONT_SIZE.LARGER);
            }
        } else if (v.getId() == R.id.text_font_largest) {
            ProgressHelper.selectView(v);
            if (webView != null) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGEST);
                ArticleDisplayHelper.setFontSize(jsBridge, SettingsUtil.FONT_SIZE.LARGEST);
            }
        } else if (v.getId() == R.id.text_switch_theme) {
            ProgressHelper.selectView(v);
            // Posts the opposite of the current theme, e.g. while the day theme is active the
            // event carries "night", then closes the popup.
            RxBus.getInstance().post(new ThemeChangeEvent(ThemeManager.isDayTheme() ? "night" : "day"));
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            // Confirm saves the first selected size, checking small to largest in that order; if
            // none is selected nothing is saved, but the popup still closes.
            if (popupView.findViewById(R.id.text_font_small).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.SMALL);
            } else if (popupView.findViewById(R.id.text_font_normal).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.NORMAL);
            } else if (popupView.findViewById(R.id.text_font_larger).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGER);
            } else if (popupView.findViewById(R.id.text_font_largest).isSelected()) {
                SettingsUtil.setFontSize(activity, SettingsUtil.FONT_SIZE.LARGEST);
            }
            dismiss();
        }
        // Runs for every click, including views that matched none of the branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setupWindow(FragmentActivity activity) {
        this.activity=activity;
        this.setContentView(popupView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Resolves the theme attribute to a resource id so the background follows the active
        // theme.
        TypedValue tv2 = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.common_bg, tv2, true);
        this.setBackgroundDrawable(activity.getResources().getDrawable(tv2.resourceId));
        this.setOnDismissListener(dismissListener);
        // The activity's root content frame; dimView is added here so it covers the page behind
        // the popup.
        contentContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Semi-transparent overlay added over the content while the popup is shown
        dimView = new View(activity);
        dimView.setBackgroundColor(activity.getResources().getColor(R.color.half_transaction));
    }

    /**
     * Routes the four size views and the theme switch to onClick, then preselects the view that
     * matches the saved size; a value that no case matches leaves nothing selected.
     */
    private void initFontSelection() {
        View smallFontView = popupView.findViewById(R.id.text_font_small);
        View normalFontView = popupView.findViewById(R.id.text_font_normal);
        View fontLargerView = popupView.findViewById(R.id.text_font_larger);
        View fontLargestView = popupView.findViewById(R.id.text_font_largest);
        View textSwitchTheme = popupView.findViewById(R.id.text_switch_theme);
        smallFontView.setOnClickListener(this);
        normalFontView.setOnClickListener(this);
        fontLargerView.setOnClickListener(this);
        fontLargestView.setOnClickListener(this);
        textSwitchTheme.setOnClickListener(this);

        SettingsUtil.FONT_SIZE fontSize = SettingsUtil.getFontSize(activity);
        switch (fontSize) {
            case SMALL:
                ProgressHelper.selectView(smallFontView);
                break;
            case NORMAL:
                ProgressHelper.selectView(normalFontView);
                break;
            case LARGER:
                ProgressHelper.selectView(fontLargerView);
                break;
            case LARGEST:
                ProgressHelper.selectView(fontLargestView);
                break;
        }
    }

    /**
     * The fade style is set before showing so it applies to this appearance; the window is
     * centered over the WebView, or over anchorView when there is no WebView, and the overlay is
     * added afterwards.
     */
    public void show(){
        setAnimationStyle(R.style.PopupAnimationFadeIn);
        if (this.webView != null) {
            super.showAtLocation(webView, Gravity.CENTER, 0, 0);
        } else {
            if (this.anchorView != null) {
                super.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            }

        }
        if (contentContainer != null) {
            contentContainer.addView(dimView);
        }
    }
}
