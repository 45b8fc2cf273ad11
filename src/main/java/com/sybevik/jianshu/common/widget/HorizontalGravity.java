/*
 * Integer constants for horizontal placement, checked by lint through @IntDef; source retention
 * keeps the annotation out of compiled code.
 */
package com.sybevik.jianshu.common.widget;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({HorizontalGravity.ALIGN_LEFT, HorizontalGravity.LEFT, HorizontalGravity.CENTER, HorizontalGravity.RIGHT, HorizontalGravity.ALIGN_RIGHT})
@Retention(RetentionPolicy.SOURCE)
public @interface HorizontalGravity {
    int ALIGN_LEFT = 3;
    int LEFT = 1;
    int CENTER = 0;
    int RIGHT = 2;
    int ALIGN_RIGHT = 4;
}
