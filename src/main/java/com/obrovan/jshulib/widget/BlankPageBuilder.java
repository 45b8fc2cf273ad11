/*
 * Builds an empty-state view by inflating a fixed layout and filling in its prompt text and icon.
 * The caller sets values through chained setters and then calls build(). The icon can come from a
 * theme attribute, which is resolved against the builder's context. A zero icon or text falls back
 * to the class defaults. applyIconTo re-resolves the same attribute against another view's own
 * theme and leaves its text unchanged.
 */
package com.obrovan.jshulib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.jshulib.R;

public class BlankPageBuilder {
    private static final int defaultIconRes = R.drawable.ic_no_content;
    private static final int defaultTextRes = R.string.no_content;
    private Context                  context;
    private int                      iconRes;
    private int                      textRes;
    /**
     * Theme attribute id for the icon. Zero means no attribute is set.
     */
    private int                      iconAttr;

    public BlankPageBuilder(Context ctx) {
        context = ctx;
    }

    public BlankPageBuilder setIconAttr(int iconAttr) {
        this.iconAttr = iconAttr;
        return this;
    }

    public BlankPageBuilder setText2(int textRes) {
        this.textRes = textRes;
        return this;
    }

    public View build() {
        int icon = iconRes;
        int text = textRes;
        // A positive attribute takes priority over iconRes. If resolving it leaves resourceId at
        // 0, the check below still swaps in the default icon.
        if (iconAttr > 0) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(iconAttr, value, true);
            icon = value.resourceId;
        }
        if (icon == 0) {
            icon = defaultIconRes;
        }
        if (text == 0) {
            text = defaultTextRes;
        }
        return inflateBlankView(text, icon);
    }

    /**
     * Resolves against the theme of the view's own context, not the builder's context. Returns
     * without effect when the view is null, when it has no icon view, or when no attribute is set.
     */
    public void applyIconTo(View blankView) {
        if (blankView == null) {
            return;
        }
        Context ctx = blankView.getContext();
        TypedValue value = new TypedValue();
        Resources.Theme theme = ctx.getTheme();

        ImageView iconView = (ImageView) blankView.findViewById(R.id.img_blank_icon);
        if (iconView != null && iconAttr > 0) {
            theme.resolveAttribute(iconAttr, value, true);
            iconView.setImageResource(value.resourceId);
        }
    }

    private View inflateBlankView(int textRes, int iconRes) {
        // The view is inflated with no parent, so the root's layout params take effect only once
        // the caller adds it to a container.
        View blankView = LayoutInflater.from(context).inflate(R.layout.layout_blank_page, null);
        TextView blankText = (TextView) blankView.findViewById(R.id.text_blank_prompt);
        ImageView blankIcon = (ImageView) blankView.findViewById(R.id.img_blank_icon);
        blankText.setText(textRes);
        blankIcon.setImageResource(iconRes);
        return blankView;
    }
}
