/*
 * Accumulates an offset clamped at zero and tells a CollapsibleView to expand once the total
 * exceeds the screen height, or to collapse otherwise. The callback is notified only when one is
 * set and it reports that it is showing.
 */
package com.obrovan.jshulib.view;

import jianshu.foundation.util.ScreenUtils;

public class OffsetController {
    private int offset;
    private CollapsibleView callback;

    public void refresh(boolean animation) {
        // A zero delta re-applies the expand or collapse decision to the current offset.
        adjustOffset(0, animation);
    }

    public void adjustOffset(int offset, boolean animation) {
        this.offset += offset;
        if (this.offset < 0) {
            this.offset = 0;
        }

        if (callback != null && callback.isShowing()) {
            // With a screen height of 2000, an offset of 2100 expands; a further delta of -500
            // leaves 1600 and collapses.
            if (this.offset > ScreenUtils.getScreenHeight()) {
                callback.setExpanded(animation);
            } else {
                callback.setCollapsed(animation);
            }
        }
    }

    public void setCallback(CollapsibleView callback) {
        this.callback = callback;
    }


    /**
     * 重置偏移
     */
    public void reset() {
        // Does not notify the callback; calling refresh afterwards applies the zeroed offset.
        offset = 0;
    }
}
