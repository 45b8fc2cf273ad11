/*
 * Collects per-position settings for a title bar made of left, middle and right text views and
 * applies them to an inflated layout. Each setter creates that position's style on first use and
 * records the position in itemMask. inflateItems or bindItemStyles then uses the mask to decide
 * which views are made visible and styled. A style may name a resource directly or a theme
 * attribute, which is resolved when the style is applied. An optional touch callback receives
 * double taps on the inflated bar.
 */
package com.sybevik.jianshu.common.base.fragment.titlebar;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.sybevik.jianshu.common.R;

// Item positions are bit flags: 1 = left, 2 = right, 4 = middle; a mask of 8 means a custom layout.
public class TitlebarBuilder {
    private Context context;
    private ItemStyle leftStyle, rightStyle, middleStyle;
    private int itemMask = 0;
    private int layoutRes = 0;
    private TouchCallback touchCallback;

    public TitlebarBuilder(Context context) {
        this.context = context;
    }

    /**
     * position must be exactly 1, 2 or 4. getStyle returns null for anything else, including
     * combined flags such as 3, and the setter then fails on the null style. The same holds for
     * every position setter.
     */
    public TitlebarBuilder setTextRes(int position, @StringRes int textId) {
        ItemStyle itemStyle = getStyle(position, context);
        itemStyle.setTextRes(textId);
        itemMask |= position;
        return this;
    }

    /**
     * Creates each style lazily and returns the same instance on later calls, so all setters for
     * one position build up a single style.
     */
    private ItemStyle getStyle(int position, Context context) {
        ItemStyle itemStyle = null;
        switch (position) {
            case 1:
                if (leftStyle == null) {
                    leftStyle = new ItemStyle(context);
                }
                itemStyle = leftStyle;
                break;
            case 2:
                if (rightStyle == null) {
                    rightStyle = new ItemStyle(context);
                }
                itemStyle = rightStyle;
                break;
            case 4:
                if (middleStyle == null) {
                    middleStyle = new ItemStyle(context);
                }
                itemStyle = middleStyle;
                break;
        }
        return itemStyle;
    }

    public TitlebarBuilder setTextColorAttr(int position, @AttrRes int textColorId) {
        ItemStyle itemStyle = getStyle(position, context);
        itemStyle.setTextColorAttr(textColorId);
        itemMask |= position;
        return this;
    }

    /**
     * With attachToRoot true, inflate returns parent rather than the new bar, so styles are looked
     * up and the touch listener is attached on the parent. The custom-layout branch skips both
     * styling and touch handling.
     */
    public View inflateItems(ViewGroup parent) {
        if (itemMask == 8) {
            return LayoutInflater.from(context).inflate(layoutRes, parent, true);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_title_bar, parent, true);
            applyItemStyles(view);
            if (touchCallback != null) {
                attachTouchListener(view, touchCallback);
            }
            return view;
        }
    }

    /**
     * Styles a bar that is already inflated, without inflating or adding the touch listener; a
     * null root is ignored.
     */
    public void bindItemStyles(View root) {
        if (root != null) {
            applyItemStyles(root);
        }
    }

    private void attachTouchListener(View root, @NonNull TouchCallback touchCallback) {
        root.setOnTouchListener(new GestureTouchListener(root, touchCallback));
    }

    /**
     * Only positions whose bits are set in itemMask are touched. For example, setTextRes(1, ...)
     * followed by setClickListener(4, ...) gives mask 5, so the left and middle views are styled
     * and the right one keeps its layout state. A mask of 0 or 8 styles nothing.
     */
    private void applyItemStyles(View root) {
        TextView leftText = root.findViewById(R.id.txt_left);
        TextView middleText = root.findViewById(R.id.txt_middle);
        TextView rightText = root.findViewById(R.id.txt_right);
        switch (itemMask) {
            case 1:
                applyStyle(leftText, leftStyle);
                break;
            case 4:
                applyStyle(middleText, middleStyle);
                break;
            case 2:
                applyStyle(rightText, rightStyle);
                break;
            case 5:
                applyStyle(leftText, leftStyle);
                applyStyle(middleText, middleStyle);
                break;
            case 3:
                applyStyle(leftText, leftStyle);
                applyStyle(rightText, rightStyle);
                break;
            case 6:
                applyStyle(middleText, middleStyle);
                applyStyle(rightText, rightStyle);
                break;
            case 7:
                applyStyle(leftText, leftStyle);
                applyStyle(middleText, middleStyle);
                applyStyle(rightText, rightStyle);
                break;
        }
    }

    /**
     * A value of 0 means unset and leaves the layout's own text, color, drawable or background.
     * The click listener is always assigned, so a null listener clears any existing one. The
     * drawable is placed to the left of the text.
     */
    private void applyStyle(TextView textView, ItemStyle itemStyle) {
        textView.setVisibility(View.VISIBLE);
        int textRes = itemStyle.getTextRes();
        if (textRes > 0) {
            textView.setText(textRes);
        }
        int textColorRes = itemStyle.getTextColorRes();
        if (textColorRes > 0) {
            textView.setTextColor(context.getResources().getColor(textColorRes));
        }
        int drawableRes = itemStyle.getDrawableRes();
        if (drawableRes > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(drawableRes), null, null, null);
        }
        int bgRes = itemStyle.getBackgroundRes();
        if (bgRes > 0) {
            textView.setBackgroundResource(bgRes);
        }
        textView.setOnClickListener(itemStyle.getClickListener());
    }

    public TitlebarBuilder setDrawableRes(int position, @DrawableRes int drawableRes) {
        ItemStyle itemStyle = getStyle(position, context);
        itemStyle.setDrawableRes(drawableRes);
        itemMask |= position;
        return this;
    }

    public TitlebarBuilder setBackgroundAttr(int position, @AttrRes int attr) {
        ItemStyle itemStyle = getStyle(position, context);
        itemStyle.setBackgroundAttr(attr);
        itemMask |= position;
        return this;
    }

    public TitlebarBuilder setClickListener(int position, View.OnClickListener listener) {
        ItemStyle itemStyle = getStyle(position, context);
        itemStyle.setClickListener(listener);
        itemMask |= position;
        return this;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    private static class ItemStyle {
        private int textRes;
        private int textColorRes, textColorAttr;
        private int backgroundRes, backgroundAttr;
        private int drawableRes, drawableAttr;
        private View.OnClickListener clickListener;
        private Context context;
        /**
         * Shared by the three resolving getters and overwritten by each theme lookup.
         */
        private TypedValue typedValue;

        public ItemStyle(Context context) {
            this.typedValue = new TypedValue();
            this.context = context;
        }

        public void setDrawableRes(int drawableRes) {
            this.drawableRes = drawableRes;
        }

        public void setTextColorAttr(int textColorId) {
            this.textColorAttr = textColorId;
        }

        public int getTextRes() {
            return textRes;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setBackgroundAttr(int backgroundId) {
            this.backgroundAttr = backgroundId;
        }

        /**
         * A theme attribute, when set, overrides the direct resource: it is resolved against the
         * context theme with references followed, and its resourceId is returned. getTextColorRes
         * and getBackgroundRes follow the same rule.
         */
        public int getDrawableRes() {
            int result = drawableRes;
            if (drawableAttr > 0) {
                context.getTheme().resolveAttribute(drawableAttr, typedValue, true);
                result = typedValue.resourceId;
            }
            return result;
        }

        public int getTextColorRes() {
            int result = textColorRes;
            if (textColorAttr > 0) {
                context.getTheme().resolveAttribute(textColorAttr, typedValue, true);
                result = typedValue.resourceId;
            }
            return result;
        }

        public int getBackgroundRes() {
            int result = backgroundRes;
            if (backgroundAttr > 0) {
                context.getTheme().resolveAttribute(backgroundAttr, typedValue, true);
                result = typedValue.resourceId;
            }
            return result;
        }

        public void setTextRes(int textId) {
            this.textRes = textId;
        }

    }

    private class GestureTouchListener implements View.OnTouchListener {
        private GestureDetector detector;
        final View view;
        final TouchCallback touchCallback;

        GestureTouchListener(View v, TouchCallback touchCallback) {
            view = v;
            this.touchCallback = touchCallback;
            detector = new GestureDetector(view.getContext(), new DoubleTapListener());
        }

        /**
         * Only double taps reach the callback, and its return value is handed back to the
         * detector.
         */
        private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return touchCallback.handleTouch(e);
            }
        }

        /**
         * Every event goes to the detector and is reported as consumed. This keeps the move and up
         * events coming that the detector needs to recognize a double tap, and it also means the
         * view's own onTouchEvent is not called.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            return true;
        }
    }

    public interface TouchCallback {
        boolean handleTouch(MotionEvent event);
    }
}
