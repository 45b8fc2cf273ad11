package com.sybevik.jianshu.widget.window.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link PopupWindow}相对Anchor的垂直位置
 */
@Retention(RetentionPolicy.SOURCE)
@interface VerticalGravity {
    /**
     * {@link #ABOVE}和{@link #BELOW}的混合效果，{@link PopupWindow}的中心点和Anchor的中心点一致
     */
    int CENTER = 0;
    /**
     * {@link PopupWindow}的位置为Anchor的上边
     */
    int ABOVE = 1;
    /**
     * {@link PopupWindow}的位置为Anchor的下边,默认
     */
    int BELOW = 2;
    /**
     * {@link PopupWindow}的上边对齐Anchor的上边
     */
    int ALIGN_TOP = 3;
    /**
     * {@link PopupWindow}的下边对齐Anchor的下边
     */
    int ALIGN_BOTTOM = 4;
}
