package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 在内容上覆盖一层重试或空白视图（restore 后移除），以及按钮的加载、选中、可用状态
 */
public class ProgressHelper {

    private ViewGroup mParent;
    private View mCoverView;

    /**
     * 用 view 盖住 parent 的全部内容；已有覆盖视图时先移除
     */
    public void coverWithView(ViewGroup parent, View view, Context context) {
        restore();
        if (parent == null || view == null) {
            return;
        }
        mParent = parent;
        mCoverView = view;
        view.setClickable(true);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 用一张图和一行文字的空白页盖住 parent
     */
    public void coverWithBlank(ViewGroup parent, int imageResId, int textResId, Context context) {
        LinearLayout blank = new LinearLayout(context);
        blank.setOrientation(LinearLayout.VERTICAL);
        blank.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(imageResId);
        blank.addView(image);
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setGravity(Gravity.CENTER);
        blank.addView(text);
        coverWithView(parent, blank, context);
    }

    /**
     * 在 contentView 所在的容器里显示 tipView
     */
    public void show(View contentView, View tipView, Context context) {
        if (contentView instanceof ViewGroup) {
            coverWithView((ViewGroup) contentView, tipView, context);
        } else if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            coverWithView((ViewGroup) contentView.getParent(), tipView, context);
        }
    }

    public void restore() {
        if (mParent != null && mCoverView != null) {
            mParent.removeView(mCoverView);
        }
        mParent = null;
        mCoverView = null;
    }

    public void dismiss() {
        restore();
    }

    public boolean isShowing() {
        return mCoverView != null;
    }

    /**
     * 选中 view，同一容器里的其它 view 取消选中
     */
    public static void markSelected(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setSelected(false);
            }
        }
        view.setSelected(true);
    }

    public static void selectView(View view) {
        markSelected(view);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1F : 0.5F);
        }
    }

    public static void setEnabled(View view, boolean enabled) {
        setViewEnabled(view, enabled);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载中的按钮不可点
     */
    public static void setLoading(View view, boolean loading) {
        setViewEnabled(view, !loading);
    }

    public static void setProgressVisible(View view, boolean visible) {
        setLoading(view, visible);
    }

    public static void stopProgress(View view, boolean enable) {
        setViewEnabled(view, enable);
    }
}
