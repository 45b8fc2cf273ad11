/*
 * Records which theme attributes a view takes its background, text color, image and right-hand
 * compound drawable from, and re-applies them when the theme changes. ThemeBinding.Builder gathers
 * attribute ids for one view, which is either found by id under a root view or given directly.
 * build() turns those ids into a binding, passes it to the registered BuildListener and clears the
 * pending settings. applyTheme resolves each stored attribute through the given Resources.Theme
 * into the shared TypedValue and sets the resolved resource on the view. Lists and refresh layouts
 * are also told to refresh themselves.
 */
package com.sybevik.jianshu.common.base.theme;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.view.pull_left_refresh.PullLeftToRefreshLayout;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;

public class ThemeBinding {
    /**
     * Attribute ids for each aspect; 0 means applyTheme leaves that aspect alone.
     */
    private int backgroundAttrId;
    private int textColorAttr;
    private int drawableAttr;
    private int imageAttr;
    /**
     * The themed view; null when the builder's lookup found nothing, and applyTheme then does
     * nothing.
     */
    private View view;

    public ThemeBinding() {
    }

    public void setBackgroundAttr(int backgroundAttr) {
        this.backgroundAttrId = backgroundAttr;
    }

    public void setTextColorAttr(int textColorAttr) {
        this.textColorAttr = textColorAttr;
    }

    public void setDrawableAttr(int drawableAttr) {
        this.drawableAttr = drawableAttr;
    }

    // 视图 id 只在 Builder 中用于查找视图，这里不保存
    public void setViewId(int viewId) {
    }

    public void setImageAttr(int imageAttr) {
        this.imageAttr = imageAttr;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * 应用主题
     */
    public void applyTheme(ThemeManager.THEME theme, Resources.Theme aTheme, TypedValue typedValue) {
        if (this.view == null) {
            return;
        }

        // typedValue is overwritten by each resolution, so each block reads resourceId right after
        // its own resolveAttribute call. resolveRefs true follows references down to the final
        // resource.
        if (backgroundAttrId != 0) {
            aTheme.resolveAttribute(backgroundAttrId, typedValue, true);
            this.view.setBackgroundResource(typedValue.resourceId);
        }

        // Text color and the compound drawable apply only to TextView and its subclasses such as
        // Button; on other views these ids are ignored.
        if (textColorAttr != 0) {
            if (this.view instanceof TextView) {
                aTheme.resolveAttribute(textColorAttr, typedValue, true);
                // The resolved id is a color resource, turned into an int color through the view's
                // own resources.
                int color = this.view.getContext().getResources().getColor(typedValue.resourceId);
                ((TextView) this.view).setTextColor(color);
            }
        }

        // The image applies only to ImageView.
        if (imageAttr != 0) {
            if (this.view instanceof ImageView) {
                aTheme.resolveAttribute(imageAttr, typedValue, true);
                ((ImageView) this.view).setImageResource(typedValue.resourceId);
            }
        }

        // The drawable goes in the right-hand slot and left, top and bottom are passed as 0, so
        // any other compound drawables on the TextView are removed.
        if (drawableAttr != 0) {
            if (this.view instanceof TextView) {
                aTheme.resolveAttribute(drawableAttr, typedValue, true);
                ((TextView) this.view).setCompoundDrawablesWithIntrinsicBounds(0, 0, typedValue.resourceId, 0);
            }
        }

        // After the attributes, containers that draw their own themed content are notified. A
        // RecyclerView passes the theme to its adapter only when the adapter implements
        // ThemeChangeListener, and a null adapter is skipped. The else-if chain means a view
        // matches at most one branch.
        if (this.view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) this.view).getAdapter();
            if (adapter != null && adapter instanceof ThemeChangeListener) {
                ((ThemeChangeListener) adapter).notifyThemeChanged(theme);
            }
        } else if (this.view instanceof JSSwipeRefreshLayout) {
            ((JSSwipeRefreshLayout) this.view).refreshTheme();
        } else if (this.view instanceof PullLeftToRefreshLayout) {
            ((PullLeftToRefreshLayout) this.view).refreshTheme();
        }
    }

    /**
     * Collects one view's attribute ids between build() calls. Each slot holds a single id, so a
     * later setter for the same slot replaces an earlier one; for example,
     * setCommonBgBackground().setPressBackground() leaves the press selector as the background.
     */
    public static class Builder {
        private static final int commonBgAttr = R.attr.common_bg_white_black;
        private static final int listDividerAttr = R.attr.listview_divider;
        /**
         * Same attribute as listDividerAttr, so setDefaultBackground and setListDividerBackground
         * produce identical bindings.
         */
        private static final int defaultDividerAttr = listDividerAttr;
        private static final int pressSelectorAttr = R.attr.press_selector;
        private static final int bgMineAttr = R.attr.bg_mine;
        /**
         * Same attribute as pressSelectorAttr, so setSecondaryPressBackground and
         * setPressBackground give the same result.
         */
        private static final int pressSelectorSecondaryAttr = R.attr.press_selector;
        private static final int color2fb1Attr = R.attr.color_2f_b1;
        private static final int gray500Attr = R.attr.gray500;
        private static final int gray550Attr = R.attr.gray550;
        private static final int gray520Attr = R.attr.gray520;
        private static final int gray900Attr = R.attr.gray900;

        /**
         * Root under which viewId is looked up; it is kept across builds.
         */
        private View rootView;
        private int viewId;
        private int backgroundAttr;
        private int textColorAttr;
        private int drawableAttr;
        private int imageAttr;
        /**
         * When set, this view takes priority over viewId in both getView and build.
         */
        private View targetView;
        /**
         * Receives every built binding. reset does not clear it, so one listener serves all builds
         * from this builder.
         */
        private BuildListener listener;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public Builder setCommonBgBackground() {
            this.setBackgroundAttr(commonBgAttr);
            return this;
        }

        public Builder setListDividerBackground() {
            this.setBackgroundAttr(listDividerAttr);
            return this;
        }

        public Builder setDefaultBackground() {
            this.setBackgroundAttr(defaultDividerAttr);
            return this;
        }

        public Builder setGray700Text() {
            this.setTextColorAttr(R.attr.gray700);
            return this;
        }

        public Builder setGray900Text() {
            this.setTextColorAttr(gray900Attr);
            return this;
        }

        public Builder setGray550Text() {
            this.setTextColorAttr(gray550Attr);
            return this;
        }

        public Builder setGray520Text() {
            this.setTextColorAttr(gray520Attr);
            return this;
        }

        public Builder setGray500Text() {
            this.setTextColorAttr(gray500Attr);
            return this;
        }

        public Builder setColor2fb1Text() {
            this.setTextColorAttr(color2fb1Attr);
            return this;
        }

        public Builder setTextColorAttr(int textColorAttr) {
            this.textColorAttr = textColorAttr;
            return this;
        }

        public Builder setBgMineBackground() {
            this.setBackgroundAttr(bgMineAttr);
            return this;
        }

        public Builder setBackgroundAttr(int backgroundAttr) {
            this.backgroundAttr = backgroundAttr;
            return this;
        }

        public Builder setPressBackground() {
            this.setBackgroundAttr(pressSelectorAttr);
            return this;
        }

        public Builder setSecondaryPressBackground() {
            this.setBackgroundAttr(pressSelectorSecondaryAttr);
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        /**
         * Selects the view under rootView to bind; it is ignored when a target view is set.
         */
        public Builder setViewId(int viewId) {
            this.viewId = viewId;
            return this;
        }

        /**
         * Other names callers use for setViewId.
         */
        public Builder setId(int viewId) {
            return setViewId(viewId);
        }

        public Builder setUnusedAttr(int viewId) {
            return setViewId(viewId);
        }

        /**
         * Other names callers use for the setters and presets above.
         */
        public Builder view(int viewId) {
            return setViewId(viewId);
        }

        public Builder viewId(int viewId) {
            return setViewId(viewId);
        }

        public Builder backgroundAttr(int backgroundAttr) {
            return setBackgroundAttr(backgroundAttr);
        }

        public Builder backgroundColor(int backgroundAttr) {
            return setBackgroundAttr(backgroundAttr);
        }

        public Builder setBackgroundColorAttr(int backgroundAttr) {
            return setBackgroundAttr(backgroundAttr);
        }

        public Builder textColor(int textColorAttr) {
            return setTextColorAttr(textColorAttr);
        }

        public Builder setTextColorAttrId(int textColorAttr) {
            return setTextColorAttr(textColorAttr);
        }

        public Builder imageAttr(int imageAttr) {
            return setImageAttr(imageAttr);
        }

        public Builder defaultBackground() {
            return setDefaultBackground();
        }

        public Builder defaultBackgroundIds() {
            return setDefaultBackground();
        }

        public Builder background() {
            return setDefaultBackground();
        }

        public Builder applyBackground() {
            return setDefaultBackground();
        }

        public Builder setBackgroundDivider() {
            return setListDividerBackground();
        }

        public Builder bgDivider() {
            return setListDividerBackground();
        }

        public Builder primaryBackground() {
            return setCommonBgBackground();
        }

        public Builder bgWhiteBlack() {
            return setCommonBgBackground();
        }

        public Builder applyToolbarBackground() {
            return setCommonBgBackground();
        }

        public Builder secondaryBackground() {
            return setBgMineBackground();
        }

        public Builder bgMineTagIds() {
            return setBgMineBackground();
        }

        public Builder bgPressSelector() {
            return setPressBackground();
        }

        /** the attributes set so far stay as they are until build() */
        public Builder applyAttr() {
            return this;
        }

        public Builder textColorBlackGray() {
            return setColor2fb1Text();
        }

        public Builder textColorGray700() {
            return setGray700Text();
        }

        public Builder setTextColorBlackGray() {
            return setColor2fb1Text();
        }

        public Builder setTextColorGray700() {
            return setGray700Text();
        }

        public Builder setTextColorGray550() {
            return setGray550Text();
        }

        public Builder setTextColorGray520() {
            return setGray520Text();
        }

        public Builder setTextColorGray500() {
            return setGray500Text();
        }

        public Builder setImageAttr(int imageAttr) {
            this.imageAttr = imageAttr;
            return this;
        }

        public Builder setDrawableAttr(int drawableAttr) {
            this.drawableAttr = drawableAttr;
            return this;
        }

        public void setListener(BuildListener listener) {
            this.listener = listener;
        }

        /**
         * Clears all per-view settings so the next chain starts empty; rootView and the listener
         * stay.
         */
        public void reset() {
            viewId = 0;
            backgroundAttr = 0;
            drawableAttr = 0;
            textColorAttr = 0;
            imageAttr = 0;

            targetView = null;
        }

        /**
         * The view of the id set with setViewId (or the target view), found without building a
         * binding; the settings stay for the next build.
         */
        public View getView() {
            // Unlike build, this neither reports a binding nor clears settings; findViewById
            // returns null when no descendant has viewId.
            return targetView != null ? targetView : rootView.findViewById(viewId);
        }

        /**
         * Returns the themed view cast to whatever type the caller assigns, e.g. TextView tv =
         * builder.setViewId(id).setGray900Text().build(). A wrong target type fails with
         * ClassCastException at the call site. A binding is made and reported even when no view
         * was found, and its applyTheme then does nothing.
         */
        public <T> T build() {
            View view = this.targetView;
            if (view == null) {
                view = rootView.findViewById(viewId);
            }
            ThemeBinding binding = new ThemeBinding();
            binding.setViewId(viewId);
            binding.setTextColorAttr(textColorAttr);
            binding.setBackgroundAttr(backgroundAttr);
            binding.setDrawableAttr(drawableAttr);
            binding.setImageAttr(imageAttr);
            binding.setView(view);

            // Without a listener the binding is not kept anywhere and is never themed again;
            // ThemeDelegate registers itself here.
            if (listener != null) {
                listener.onBuilt(binding);
            }

            // The binding already holds its own copies of the ids, so clearing the builder does
            // not affect it.
            reset();
            //noinspection unchecked
            return (T) view;
        }

        /**
         * Notified once per build() with the new binding.
         */
        public interface BuildListener {
            void onBuilt(ThemeBinding binding);
        }
    }
}
