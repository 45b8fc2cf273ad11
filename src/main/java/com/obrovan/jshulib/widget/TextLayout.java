/*
 * Builds a settings-row widget: a vertical LinearLayout holding one inflated ConstraintLayout with
 * a left text, a right text, optional top and bottom dividers and a right arrow. The constructor
 * reads the XML attributes into fields first, then initViews applies them, so that order must
 * stay. The right text can be swapped for a custom view that is pinned to the left of the arrow.
 * Setters called later change the child views directly.
 */
package com.obrovan.jshulib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovan.jshulib.R;

public class TextLayout extends LinearLayout {

    private String leftText;//左边的文本
    private String rightText;//右边的文本
    private int dividerLocation;//分割线位置
    private boolean showArrow;//是否显示右侧的箭头
    private int customRightViewId;
    private int leftTextColor;
    private int rightTextColor;
    /**
     * The default of 14 is used when no attributes are given; setTextSize treats it as sp.
     */
    private int leftTextSize = 14;
    private int rightTextSize = 14;
    private TextView leftTextView;
    private TextView rightTextView;
    private View topDivider;
    private View bottomDivider;
    private ImageView arrowView;
    private ConstraintLayout contentLayout;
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
        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is returned even when a read throws.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextLayout);
            try {
                leftText = attributes.getString(R.styleable.TextLayout_left_text);
                rightText = attributes.getString(R.styleable.TextLayout_right_text);
                // 0 means no divider, 1 top, 2 bottom and 3 both; see hasTopDivider and
                // hasBottomDivider.
                dividerLocation = attributes.getInteger(R.styleable.TextLayout_divider_location, 0);
                showArrow = attributes.getBoolean(R.styleable.TextLayout_arrow, false);
                customRightViewId = attributes.getResourceId(R.styleable.TextLayout_custom_right, 0);
                // A color of 0 (fully transparent) is read as "not set" and leaves the layout's
                // own color in place.
                leftTextColor = attributes.getColor(R.styleable.TextLayout_left_text_color, 0);
                rightTextColor = attributes.getColor(R.styleable.TextLayout_right_text_color, 0);
                leftTextSize = attributes.getInt(R.styleable.TextLayout_left_text_size, 14);
                rightTextSize = attributes.getInt(R.styleable.TextLayout_right_text_size, 14);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                attributes.recycle();
            }
        }
    }

    private void initViews() {

        setOrientation(VERTICAL);

        //embedded ConstraintLayout
        contentLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_text_layout, this, false);
        addView(contentLayout);

        leftTextView = (TextView) contentLayout.findViewById(R.id.tv_left);
        rightTextView = (TextView) contentLayout.findViewById(R.id.tv_right);
        topDivider = contentLayout.findViewById(R.id.divider_top);
        bottomDivider = contentLayout.findViewById(R.id.divider_bottom);
        arrowView = (ImageView) contentLayout.findViewById(R.id.iv_right_arrow);

        // Null or empty attribute text becomes an empty string.
        leftTextView.setText(TextUtils.isEmpty(leftText) ? "" : leftText);
        rightTextView.setText(TextUtils.isEmpty(rightText) ? "" : rightText);
        topDivider.setVisibility(hasTopDivider() ? VISIBLE : GONE);
        bottomDivider.setVisibility(hasBottomDivider() ? VISIBLE : GONE);
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);

        // The resource id here is a layout, which is inflated into the right slot and hides the
        // right text.
        if (customRightViewId != 0) {
            setCustomRightView(customRightViewId);
        }

        if (leftTextColor != 0) {
            leftTextView.setTextColor(leftTextColor);
        }

        if (rightTextColor != 0) {
            rightTextView.setTextColor(rightTextColor);
        }

        leftTextView.setTextSize(leftTextSize);
        rightTextView.setTextSize(rightTextSize);
    }

    private boolean hasTopDivider() {
        // For example, dividerLocation 3 passes both checks and shows both dividers, while 2 shows
        // only the bottom one.
        return dividerLocation == 1 || dividerLocation == 3;
    }

    private boolean hasBottomDivider() {
        return dividerLocation == 2 || dividerLocation == 3;
    }

    public void setCustomRightView(int customRightViewId) {
        rightTextView.setVisibility(GONE);
        // Inflating against contentLayout gives the view ConstraintLayout layout params that the
        // View overload then edits.
        View customRightView = LayoutInflater.from(getContext()).inflate(customRightViewId, this.contentLayout, false);
        this.setCustomRightView(customRightView);
    }

    /**
     * Hides the right text and keeps at most one custom view: any earlier one is removed first.
     */
    public void setCustomRightView(View customRightView) {
        this.rightTextView.setVisibility(GONE);
        if (this.customView != null) {
            this.contentLayout.removeView(this.customView);
        }
        // Removing the view before adding it lets the same view be passed again without being
        // added twice.
        this.contentLayout.removeView(customRightView);
        this.contentLayout.addView(customRightView);
        // After addView the params are ConstraintLayout params, so the cast holds even for a view
        // created without params.
        ConstraintLayout.LayoutParams clLayoutParams = (ConstraintLayout.LayoutParams) customRightView.getLayoutParams();
        // Top and bottom are tied to contentLayout to centre the view vertically, and its right
        // edge is tied to the arrow's left edge.
        clLayoutParams.bottomToBottom = this.contentLayout.getId();
        clLayoutParams.rightToLeft = this.arrowView.getId();
        clLayoutParams.topToTop = this.contentLayout.getId();
        this.customView = customRightView;
    }

    public void setRightArrowVisible(boolean visible) {
        this.arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    public View getCustomView() {
        return this.customView;
    }

    /**
     * The argument is a dimension resource id, converted to pixels; the call does nothing while no
     * custom view is set.
     */
    public void setCustomViewMarginRight(int demin) {
        if (this.customView != null) {
            int marginRight = getContext().getResources().getDimensionPixelSize(demin);
            ConstraintLayout.LayoutParams clLayoutParams = (ConstraintLayout.LayoutParams) this.customView.getLayoutParams();
            clLayoutParams.rightMargin = marginRight;
        }
    }

    public void setCustomViewPaddingRight(int demin) {
        if (this.customView != null) {
            int paddingRight = getContext().getResources().getDimensionPixelSize(demin);
            // Left, top and bottom padding are reset to 0 along with the new right padding.
            this.customView.setPadding(0, 0, paddingRight, 0);
        }
    }

    public void setLeftText(int textResId) {
        String leftText = getContext().getString(textResId);
        setLeftText(leftText);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        // Null or empty text updates the field but leaves the shown text as it was.
        if (!TextUtils.isEmpty(leftText)) {
            this.leftTextView.setText(leftText);
        }
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        if (!TextUtils.isEmpty(rightText)) {
            this.rightTextView.setText(rightText);
        }
    }

    public void setRightText(int textResId) {
        String rightText = getContext().getString(textResId);
        setRightText(rightText);
    }

    public void setRightTextSize(int sizeSP) {
        rightTextView.setTextSize(sizeSP);
    }

    public void setRightTextBg(int resId) {
        rightTextView.setBackgroundResource(resId);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setRightTextColor(int resId) {
        rightTextView.setTextColor(getResources().getColor(resId));
    }
}
