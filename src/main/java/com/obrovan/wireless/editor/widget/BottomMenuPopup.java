/*
 * Shows a full-width menu popup with three tappable items and dims the activity while it is open.
 * The constructor inflates the layout, wires every item to one shared click handler, and takes the
 * background from a theme attribute. It also prepares a dim view for the activity's content frame.
 * showAtLocation adds that dim view after the popup appears, and the dismiss listener removes it
 * again, so the two steps stay paired. A tap on an item first dismisses the popup and then passes
 * the clicked view to the caller's listener, whose id tells which item was chosen.
 */
package com.obrovan.wireless.editor.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.sybevik.jianshu.jseditor.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BottomMenuPopup extends PopupWindow {
    private View menuView;
    private ViewGroup contentView;
    /**
     * Listener supplied by the caller; it may be null, in which case item taps only dismiss the
     * popup.
     */
    private View.OnClickListener clickCallback;
    private View dimView;

    public BottomMenuPopup(Activity context, View.OnClickListener listener) {
        clickCallback = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.layout_editor_bottom_menu, null);
        menuView.findViewById(R.id.item_give_up_editor).setOnClickListener(clickListener);
        menuView.findViewById(R.id.item_save_to_private_note).setOnClickListener(clickListener);
        menuView.findViewById(R.id.item_cancel).setOnClickListener(clickListener);

        setContentView(menuView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable together let a touch outside the popup dismiss it, which
        // runs dismissListener and removes the dim view.
        setOutsideTouchable(true);

        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveAttribute puts the drawable's resource id in value.resourceId, which is then
        // loaded as the popup background.
        theme.resolveAttribute(R.attr.common_bg_height, value, true);
        setBackgroundDrawable(context.getResources().getDrawable(value.resourceId));

        // dismissListener is already set here because field initializers run before the
        // constructor body.
        setOnDismissListener(dismissListener);

        // Semi-transparent overlay added over the activity content while the menu is shown
        Window window = context.getWindow();
        View decorView = window.getDecorView();
        // The dim view goes into the activity's content frame, so it covers the activity but not
        // the popup, which has its own window.
        contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
        dimView = new View(context);
        dimView.setBackgroundColor(context.getResources().getColor(R.color.half_transaction));

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The animation style is set on every show, before super, because it is applied when the
        // popup window is added.
        setAnimationStyle(R.style.PopupAnimation);
        super.showAtLocation(parent, gravity, x, y);
        if (contentView != null) {
            // The dim view is added only after the popup is shown; onDismiss takes it out again.
            contentView.addView(dimView);
        }
    }

    OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            if (contentView != null) {
                contentView.removeView(dimView);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The popup is dismissed, and the dim view removed, before the caller's listener runs.
            dismiss();
            if (clickCallback != null) {
                clickCallback.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    /**
     * menuView is created in the constructor, so this can be called at any time; it hides both the
     * save item and its divider line.
     */
    public void hideSavePrivateNote() {
        menuView.findViewById(R.id.item_save_to_private_note).setVisibility(View.GONE);
        menuView.findViewById(R.id.line_save_to_private_note).setVisibility(View.GONE);
    }
}
