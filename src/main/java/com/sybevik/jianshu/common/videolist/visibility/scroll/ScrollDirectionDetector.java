/*
 * Turns successive scroll callbacks into UP/DOWN direction changes. onScrolled compares the first
 * visible position and the top of child 0 with the values saved from the previous call. The
 * listener fires only when the derived direction differs from the stored one.
 */
package com.sybevik.jianshu.common.videolist.visibility.scroll;

import android.view.View;

public class ScrollDirectionDetector {

    private final DirectionListener listener;
    private ScrollDirection direction = null;
    private int lastOffset, lastFirstPosition;

    public ScrollDirectionDetector(DirectionListener listener) {
        this.listener = listener;
    }

    public void onScrolled(ScrollAccessor accessor, int firstPosition) {
        int top = 0;
        View firstView = accessor.getChildAt(0);
        if (firstView != null) {
            top = firstView.getTop();
        }

        // When the first item is unchanged, its top moving down means UP; for example, -40 to -10.
        // An unchanged top emits nothing. Both saved values start at 0.
        if (firstPosition == lastFirstPosition) {
            if (top > lastOffset) {
                emitUp();
            } else if (top < lastOffset) {
                emitDown();
            }
        } else if (firstPosition < lastFirstPosition) {
            emitUp();
        } else {
            emitDown();
        }

        lastOffset = top;
        lastFirstPosition = firstPosition;
    }

    private void emitDown() {
        if (direction != ScrollDirection.DOWN) {
            direction = ScrollDirection.DOWN;
            listener.onDirectionChanged(direction);
        }
    }

    private void emitUp() {
        if (direction != ScrollDirection.UP) {
            direction = ScrollDirection.UP;
            listener.onDirectionChanged(direction);
        }
    }

    public enum ScrollDirection {
        UP,
        DOWN
    }

    public interface DirectionListener {
        void onDirectionChanged(ScrollDirection direction);
    }
}
