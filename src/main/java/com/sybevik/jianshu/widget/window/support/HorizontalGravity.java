package com.sybevik.jianshu.widget.window.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link PopupWindow}相对Anchor的水平位置
 */
@Retention(RetentionPolicy.SOURCE)
@interface HorizontalGravity {
    /**
     * {@link PopupWindow}的宽度居中显示在Anchor正下方
     */
    int CENTER = 0;
    /**
     * {@link PopupWindow}的位置为Anchor的左边
     */
    int LEFT = 1;
    /**
     * {@link PopupWindow}的位置为Anchor的右边
     */
    int RIGHT = 2;
    /**
     * {@link PopupWindow}左边对齐Anchor的左边
     */
    int ALIGN_LEFT = 3;
    /**
     * {@link PopupWindow}右边对齐Anchor的右边
     */
    int ALIGN_RIGHT = 4;
}
