/*
 * Advances a LoopViewPager by one page at a fixed interval through a Handler bound to the
 * constructing thread's looper. Each message 0 moves the pager to the next item with animation,
 * unless the pager reports its scroll as blocked. While running, the handler re-posts itself after
 * interval ms, which forms the timing loop. start and resume re-arm the loop, pause stops it, and
 * release drops all pending messages together with the handler and pager. The pager is held
 * weakly, so the timer does not keep it alive.
 */
package com.sybevik.jianshu.common.widget.LoopViewpager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AutoScrollController {

    private WeakReference<LoopViewPager> pagerRef;
    private Handler handler;
    //Default is 4s
    private int interval = 4000;
    /**
     * Starts as true, but no tick is queued until start or resume posts the first message.
     */
    private boolean running = true;

    public AutoScrollController() {
        this(null);
    }

    @SuppressLint("HandlerLeak")
    public AutoScrollController(LoopViewPager pager) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The reference is empty when the no-arg constructor was used, or when the pager
                // has been collected.
                if (pagerRef.get() == null) {
                    return;
                }
                int curItem = pagerRef.get().getCurrentItem();
                if (!pagerRef.get().isScrollBlocked()) {
                    pagerRef.get().setCurrentItem(curItem + 1, true);
                }
                if (running) {
                    // Removing before posting keeps at most one tick pending, so the interval does
                    // not drift shorter.
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, interval);
                }
            }
        };
        pagerRef = new WeakReference<>(pager);
        if (pagerRef.get() != null) {
            // Registers this controller with the pager so the pager can reach it.
            pagerRef.get().setScrollTrigger(this);
        }
    }

    public void start() {
        running = true;
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, interval);
        }
    }

    public void release() {
        if (handler != null) {
            pagerRef = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void pause() {
        running = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    public void resume() {
        running = true;
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, interval);
        }
    }

    public void setPager(LoopViewPager pager) {
        if (pager == null) {
            return;
        }
        pagerRef = new WeakReference<>(pager);
        pagerRef.get().setScrollTrigger(this);
    }

}
