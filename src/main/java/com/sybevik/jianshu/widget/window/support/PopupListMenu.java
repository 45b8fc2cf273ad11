/*
 * Popup menu that lists plain text rows in a LinearLayout container and places itself next to an
 * anchor view. Each show call clears the container and inflates one TextView per name. It wires
 * each row to pass its index and name to the caller's OnClickListener, dismissing the popup unless
 * the listener returns true. The gravity-based variants measure the content first and turn a
 * VerticalGravity and HorizontalGravity pair into offsets for showAsDropDown. The variant taking a
 * Gravity value hands placement straight to PopupWindowCompat.
 */
package com.sybevik.jianshu.widget.window.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovan.haruki.R;

public class PopupListMenu extends PopupWindow {

    @SuppressLint("InflateParams")
    public PopupListMenu(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_list_menu, null, false),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background of color 0 is fully transparent, so only the layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private View createItemView(LayoutInflater inflater, LinearLayout root, String name) {
        TextView textView = (TextView) inflater.inflate(R.layout.popup_menu_item, root, false);
        textView.setText(name);
        return textView;
    }

    /**
     * Each resolveAttribute call overwrites the passed TypedValue, following references, and its
     * resourceId is then used as a color resource.
     */
    public void switchTheme(@NonNull TypedValue typedValue) {
        Context context = getContentView().getContext();
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        View linearLayout = getContentView().findViewById(com.sybevik.jianshu.R.id.content_container);
        //window背景
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.rectangle_shadow, typedValue, true);
        linearLayout.setBackgroundColor(resources.getColor(typedValue.resourceId));
        LinearLayout contentContainer = getLinearLayoutContainer();
        int childCount = contentContainer.getChildCount();
        // Only rows already in the container are recolored; rows inflated by a later show call
        // start from their layout's colors again.
        for (int i = 0; i < childCount; i++) {
            View child = contentContainer.getChildAt(i);
            TextView itemName = (TextView) child.findViewById(R.id.item_name);
            if (itemName != null) {
                //菜单字体颜色
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.gray900, typedValue, true);
                itemName.setTextColor(resources.getColor(typedValue.resourceId));
            }
        }
    }

    private LinearLayout getLinearLayoutContainer() {
        return (LinearLayout) getContentView().findViewById(com.sybevik.jianshu.R.id.content_container);
    }

    /**
     * Replaces whatever rows the container already holds, then places the popup by measured
     * size.
     */
    private void show(View anchor, String[] itemNames, OnClickListener clickListener, int verticalGravity, int horizontalGravity, int xOffset,
                      int yOffset) {
        final LinearLayout linearLayout = (LinearLayout) getContentView().findViewById(com.sybevik.jianshu.R.id.content_container);
        linearLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());
        int len = itemNames.length;
        for (int i = 0; i < len; i++) {
            View item = createItemView(inflater, linearLayout, itemNames[i]);
            // A per-iteration copy of i gives each click handler its own index.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning true keeps the popup open; false dismisses it after the listener
                    // runs.
                    boolean handled = clickListener.onClick(position, itemNames[position]);
                    if (!handled) {
                        dismiss();
                    }
                }
            });
            linearLayout.addView(item);
        }
        showAtAnchorView(anchor, verticalGravity, horizontalGravity, xOffset, yOffset);
    }

    public void showAsDropDown(View anchor, String[] itemNames, OnClickListener clickListener, int xOffset,
                               int yOffset, int gravity) {
        LinearLayout linearLayout = getLinearLayoutContainer();
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
        LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());
        int len = itemNames.length;
        for (int i = 0; i < len; i++) {
            View item = createItemView(inflater, linearLayout, itemNames[i]);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean handled = clickListener.onClick(position, itemNames[position]);
                    if (!handled) {
                        dismiss();
                    }
                }
            });
            linearLayout.addView(item);
        }
        // No measuring happens here: the offsets and gravity go straight to PopupWindowCompat,
        // which aligns the popup to the anchor by that gravity.
        PopupWindowCompat.showAsDropDown(this, anchor, xOffset, yOffset, gravity);
    }

    public void showAsDropDown(View anchor, String[] itemNames, OnClickListener clickListener, int gravity) {
        showAsDropDown(anchor, itemNames, clickListener, 0, 0, gravity);
    }

    public void showAsDropDown(View anchor, String[] itemNames,
                               OnClickListener clickListener) {
        // BELOW with ALIGN_LEFT leaves x and y equal to the zero offsets, so the popup's top-left
        // sits at the anchor's bottom-left.
        show(anchor, itemNames, clickListener, VerticalGravity.BELOW, HorizontalGravity.ALIGN_LEFT, 0, 0);
    }

    public void showAsDropDownAlignRight(View anchor, String[] itemNames,
                                         OnClickListener clickListener) {
        show(anchor, itemNames, clickListener, VerticalGravity.BELOW, HorizontalGravity.ALIGN_RIGHT, 0, 0);
    }

    public interface OnClickListener {
        boolean onClick(int position, String text);
    }

    private void showAtAnchorView(@NonNull View anchor, @VerticalGravity int verticalGravity, @HorizontalGravity int horizontalGravity, int xOffset, int yOffset) {
        View contentView = getContentView();
        // Measuring with unspecified specs gives the content's natural size before it is shown,
        // which the offset math needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        int x = calculateX(anchor, horizontalGravity, measuredWidth, xOffset);
        int y = calculateY(anchor, verticalGravity, measuredHeight, yOffset);
        // NO_GRAVITY keeps the offsets relative to the anchor's bottom-left corner, the origin
        // that calculateX and calculateY assume.
        PopupWindowCompat.showAsDropDown(this, anchor, x, y, Gravity.NO_GRAVITY);
    }

    /**
     * Starts from the offset and subtracts to move up from the anchor's bottom edge. With anchor
     * height 40 and popup height 100, ABOVE gives -140, putting the popup's bottom at the anchor's
     * top; CENTER gives -(20+50) = -70, so both centers sit 20 below the anchor's top.
     */
    private int calculateY(View anchor, @VerticalGravity int verticalGravity, int measuredHeight, int yOffset) {
        int y = yOffset;
        switch (verticalGravity) {
            case VerticalGravity.CENTER:
                y -= anchor.getHeight() / 2 + measuredHeight / 2;
                break;
            case VerticalGravity.ABOVE:
                y -= anchor.getHeight() + measuredHeight;
                break;
            case VerticalGravity.BELOW:
                break;
            case VerticalGravity.ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case VerticalGravity.ALIGN_BOTTOM:
                y -= measuredHeight;
                break;
        }
        return y;
    }

    /**
     * Adds to move right from the anchor's left edge. With anchor width 80 and popup width 200,
     * CENTER gives 40-100 = -60; ALIGN_RIGHT gives -(200-80) = -120, so the popup's right edge
     * lands on the anchor's right edge; LEFT gives -200.
     */
    private int calculateX(View anchor, @HorizontalGravity int horizontalGravity, int measuredWidth, int xOffset) {
        int x = xOffset;
        switch (horizontalGravity) {
            case HorizontalGravity.CENTER:
                x += anchor.getWidth() / 2 - measuredWidth / 2;
                break;
            case HorizontalGravity.LEFT:
                x -= measuredWidth;
                break;
            case HorizontalGravity.RIGHT:
                x += anchor.getWidth(); //popupWindow.showAt(Gravity.LEFT) 的x是以屏幕左上角为原点，而showAsDropDown 的x是以anchor左下角为原点
                break;
            case HorizontalGravity.ALIGN_LEFT:
                break;
            case HorizontalGravity.ALIGN_RIGHT:
                x -= measuredWidth - anchor.getWidth();
                break;
        }
        return x;
    }
}
