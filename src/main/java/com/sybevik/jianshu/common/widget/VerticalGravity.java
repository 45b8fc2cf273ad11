/*
 * Integer constants for vertical placement, checked by lint through @IntDef; source retention
 * keeps the annotation out of compiled code.
 */
package com.sybevik.jianshu.common.widget;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({VerticalGravity.ALIGN_TOP, VerticalGravity.ABOVE, VerticalGravity.CENTER, VerticalGravity.BELOW, VerticalGravity.ALIGN_BOTTOM})
@Retention(RetentionPolicy.SOURCE)
public @interface VerticalGravity {
    int ALIGN_TOP = 3;
    int ABOVE = 1;
    int CENTER = 0;
    int BELOW = 2;
    int ALIGN_BOTTOM = 4;
}
