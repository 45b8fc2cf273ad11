/*
 * Shows a full-width popup with a themed background while a semi-transparent view dims the
 * activity content behind it. The constructor inflates the layout, configures the window and
 * creates the dim view. The dim view joins the activity's content view only when a show method
 * runs, and dismiss takes it out again. Bottom-gravity shows use the PopupAnimation style;
 * showWithAnimation accepts any animation style.
 */
package com.sybevik.jianshu.common.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.sybevik.jianshu.common.R;

public class DimPopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;

    private View dimView;
    private ViewGroup contentParent;

    public DimPopupWindow(Activity activity, @LayoutRes int layoutId) {
        this.activity = activity;
        this.contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        setupContent(contentView);
        attachDimView(this.activity);
    }

    private void applyThemeBackground() {
        TypedValue typedValue = new TypedValue();
        // Resolving the theme attribute to a resource id makes the background follow the
        // activity's current theme.
        activity.getTheme().resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
        this.setBackgroundDrawable(activity.getResources().getDrawable(typedValue.resourceId));
    }

    private void setupContent(View contentView) {
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getContentView().setFocusableInTouchMode(true);
        applyThemeBackground();
    }

    // The semi-transparent dim view is added over the activity content while the popup shows.
    private void attachDimView(Activity activity) {
        contentParent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        dimView = new View(activity);
        dimView.setBackgroundColor(activity.getResources().getColor(R.color.half_transaction));
        onContentAttached(dimView);
    }

    /**
     * Hook for subclasses, called once from the constructor with the dim view before it is added;
     * subclass fields are not yet initialised when it runs.
     */
    protected void onContentAttached(View view) {

    }

    public void showAtBottom(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        if (contentParent != null) {
            // Taking the dim view out before the popup closes clears the dimming along with the
            // window.
            contentParent.removeView(dimView);
        }
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only bottom placements get the PopupAnimation style; other gravities keep whatever style
        // was set before.
        if (gravity == Gravity.BOTTOM) {
            setAnimationStyle(R.style.PopupAnimation);
        }
        super.showAtLocation(parent, gravity, x, y);
        // The index check stops repeated show calls from adding the dim view twice, which addView
        // rejects for a view that already has a parent.
        if (contentParent != null && contentParent.indexOfChild(dimView) == -1) {
            contentParent.addView(dimView);
        }
    }

    public void showWithAnimation(View anchor, int gravity, int x, int y, int anim){
        setAnimationStyle(anim);
        // Calls the superclass directly so the overridden showAtLocation can't swap the given
        // animation for PopupAnimation.
        super.showAtLocation(anchor, gravity, x, y);
        if (contentParent != null && contentParent.indexOfChild(dimView) == -1) {
            contentParent.addView(dimView);
        }
    }
}
