/*
 * Provides a row widget with left and right text, optional top and bottom dividers, a right arrow,
 * and an optional custom view that replaces the right text. Construction first reads the XML
 * attributes into fields, then inflates the row and applies them. The fields therefore act as
 * defaults that the public setters later override on the child views. A custom right view is
 * constrained to sit just left of the arrow, and the margin and padding helpers act only once such
 * a view exists.
 */
package com.sybevik.jianshu.jspay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sybevik.jianshu.jspay.R;

public class TextLayout extends LinearLayout {
    private ConstraintLayout rootLayout;
    private TextView leftTextView;
    private TextView rightTextView;
    private View topDivider;
    private View bottomDivider;
    private ImageView arrowView;

    private String leftText;
    private String rightText;
    /**
     * 0 hides both dividers, 1 shows the top one, 2 the bottom one and 3 both.
     */
    private int dividerLocation;
    private boolean showArrow;
    private int arrowMarginRight;
    private int leftTextMarginLeft;
    /**
     * A color of 0 means none was given, and initViews then keeps the inflated layout's color.
     */
    private int leftTextColor;
    private int rightTextColor;
    /**
     * Sizes go to TextView.setTextSize(float), so they are in sp. They are 14 unless an attribute
     * overrides them.
     */
    private int leftTextSize;
    private int rightTextSize;
    private int customRightResId;
    private View customView;

    public TextLayout(Context context) {
        this(context, null);
    }

    public TextLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes nothing is read, so the text sizes are set to the default of 14
        // here.
        if (attrs == null) { leftTextSize = 14; rightTextSize = 14; return; }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextLayout);
        try {
            leftText = a.getString(R.styleable.TextLayout_left_text);
            rightText = a.getString(R.styleable.TextLayout_right_text);
            dividerLocation = a.getInteger(R.styleable.TextLayout_divider_location, 0);
            showArrow = a.getBoolean(R.styleable.TextLayout_arrow, false);
            arrowMarginRight = a.getDimensionPixelSize(R.styleable.TextLayout_arrow_margin_right, 0);
            leftTextMarginLeft = a.getDimensionPixelSize(R.styleable.TextLayout_left_text_margin_left, 0);
            customRightResId = a.getResourceId(R.styleable.TextLayout_custom_right, 0);
            leftTextColor = a.getColor(R.styleable.TextLayout_left_text_color, 0);
            rightTextColor = a.getColor(R.styleable.TextLayout_right_text_color, 0);
            leftTextSize = a.getInt(R.styleable.TextLayout_left_text_size, 14);
            rightTextSize = a.getInt(R.styleable.TextLayout_right_text_size, 14);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Inflated against this view only to get matching layout params. It is then added
        // explicitly as the only child of this vertical LinearLayout.
        rootLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_text_layout, this, false);
        addView(rootLayout);
        leftTextView = rootLayout.findViewById(R.id.tv_left);
        rightTextView = rootLayout.findViewById(R.id.tv_right);
        topDivider = rootLayout.findViewById(R.id.divider_top);
        bottomDivider = rootLayout.findViewById(R.id.divider_bottom);
        arrowView = rootLayout.findViewById(R.id.iv_right_arrow);

        leftTextView.setText(TextUtils.isEmpty(leftText) ? "" : leftText);
        rightTextView.setText(TextUtils.isEmpty(rightText) ? "" : rightText);
        topDivider.setVisibility(shouldShowTopDivider() ? VISIBLE : GONE);
        bottomDivider.setVisibility(shouldShowBottomDivider() ? VISIBLE : GONE);
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        // Applied even without the attribute, in which case the arrow's right margin becomes 0.
        params.rightMargin = arrowMarginRight;

        // A custom_right layout inflated here hides the right text from the start.
        if (customRightResId != 0) {
            setCustomRightView(customRightResId);
        }

        if (leftTextColor != 0) {
            leftTextView.setTextColor(leftTextColor);
        }

        if (rightTextColor != 0) {
            rightTextView.setTextColor(rightTextColor);
        }

        // Only a nonzero margin overrides the layout's left margin.
        if (leftTextMarginLeft != 0) {
            ViewGroup.MarginLayoutParams leftTextParams = (ViewGroup.MarginLayoutParams) leftTextView.getLayoutParams();
            leftTextParams.leftMargin = leftTextMarginLeft;
        }
        leftTextView.setTextSize(leftTextSize);
        rightTextView.setTextSize(rightTextSize);
    }

    private boolean shouldShowBottomDivider() {
        return dividerLocation == 2 || dividerLocation == 3;
    }

    private boolean shouldShowTopDivider() {
        return dividerLocation == 1 || dividerLocation == 3;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomRightView(int layout) {
        rightTextView.setVisibility(GONE);
        setCustomRightView(LayoutInflater.from(getContext()).inflate(layout, rootLayout, false));
    }

    /**
     * 须在 initViews 创建 rootLayout 之后调用
     */
    public void setCustomRightView(View right) {
        rightTextView.setVisibility(GONE);
        // The old custom view is removed first. The new view is also detached from rootLayout, so
        // adding the same view again does not fail because it already has a parent.
        if (customView != null) rootLayout.removeView(customView);
        rootLayout.removeView(right);
        rootLayout.addView(right);

        // After addView, the view's params are ConstraintLayout params, which this cast relies on.
        // The view is centered vertically on the root and anchored to the arrow's left edge.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) right.getLayoutParams();
        params.bottomToBottom = rootLayout.getId();
        params.rightToLeft = arrowView.getId();
        params.topToTop = rootLayout.getId();

        customView = right;
    }

    /**
     * Takes a dimension resource id, not pixels, and does nothing without a custom view. For
     * example, R.dimen.spacing_13dp is resolved to its pixel size before being applied.
     */
    public void setCustomViewMarginRight(int rightMargin) {
        if (customView == null) return;
        int rightMarginPixel = getContext().getResources().getDimensionPixelSize(rightMargin);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) customView.getLayoutParams();
        params.rightMargin = rightMarginPixel;
        customView.setLayoutParams(params);
    }

    /**
     * Follows the margin helper's contract: it takes a dimension resource id, converts it to
     * pixels and changes only the right padding.
     */
    public void setCustomViewPaddingRight(int paddingRight) {
        if (customView == null) return;
        int paddingRightPixel = getContext().getResources().getDimensionPixelSize(paddingRight);
        customView.setPadding(customView.getPaddingLeft(), customView.getPaddingTop(), paddingRightPixel, customView.getPaddingBottom());
    }

    /**
     * As with setRightText, empty input is stored but leaves the shown text unchanged.
     */
    public void setLeftText(String leftText) {
        this.leftText = leftText;
        if (TextUtils.isEmpty(leftText)) {
            return;
        }
        leftTextView.setText(leftText);
    }

    public void setLeftText(int leftText) {
        setLeftText(getContext().getString(leftText));
    }

    public void setRightArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * An empty or null value is stored but leaves the displayed text as it was, so this method
     * cannot blank the right text.
     */
    public void setRightText(String rightText) {
        this.rightText = rightText;
        if (TextUtils.isEmpty(rightText)) {
            return;
        }
        rightTextView.setText(rightText);
    }

    /**
     * Accepts any background resource. BuyNovelDialog passes both a plain color and a drawable.
     */
    public void setRightTextBg(int bgResId) {
        rightTextView.setBackgroundResource(bgResId);
    }

    /**
     * Takes a color resource id and resolves it, unlike the right_text_color attribute, which
     * holds a color value.
     */
    public void setRightTextColor(int colorRes) {
        rightTextView.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightTextSize(int textSize) {
        rightTextView.setTextSize(textSize);
    }

    public void setRightText(int rightText) {
        setRightText(getContext().getString(rightText));
    }
}
