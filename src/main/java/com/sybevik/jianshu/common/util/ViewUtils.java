/*
 * Static helpers for views: click throttling, text setters that handle empty strings, measuring, a
 * simulated tap, like-icon theming and impression tracking for RecyclerView items. The two click
 * filters keep their state in static fields shared by every caller, so a click checked anywhere
 * affects the next check everywhere. trackImpressions reports each laid-out position whose visible
 * share is at least half its height. trackImpressionsDelayed runs it once after a 100 ms timer.
 */
package com.sybevik.jianshu.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import jianshu.foundation.event.RxSchedulers;

import java.util.concurrent.TimeUnit;

public class ViewUtils {

    /**
     * The last view checked by isRepeatClick. There is one record for the whole app, replaced on
     * every call.
     */
    private static ClickRecord lastClick;

    /**
     * The time of the last isRapidClick call, whether or not that call was judged rapid.
     */
    private static long lastClickTime = 0;

    private static class ClickRecord {
        public final long viewHash;
        public final long timeMillis;

        public ClickRecord(long viewHash, long timeMillis) {
            this.viewHash = viewHash;
            this.timeMillis = timeMillis;
        }
    }

    /**
     * 快速点击过滤
     * 500毫秒内快速连击
     *
     * @return 已过滤的状态
     */
    public static boolean isRapidClick() {
        boolean isRapid = false;
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is refreshed even for rapid clicks. So calls at 0, 400 and 800 ms make the
        // 400 and 800 ms calls rapid, although 800 ms is 800 ms past the last accepted click.
        if (currentTimeMillis - lastClickTime < 500) {
            lastClickTime = currentTimeMillis;
            isRapid = true;
            return isRapid;
        }

        lastClickTime = currentTimeMillis;
        return isRapid;
    }


    /**
     * 重复点击过滤，相同view
     * 500毫秒内点击了相同的view
     *
     * @return 已过滤的状态
     */
    public static boolean isRepeatClick(View view) {
        if (view == null) {
            return false;
        }

        boolean isRepeat = false;
        // Views are matched by hashCode. The same view tapped at 0 and 300 ms is a repeat, while a
        // tap on another view in between resets the record.
        ClickRecord clickRecord = new ClickRecord(view.hashCode(), System.currentTimeMillis());
        if (lastClick != null) {
            if (lastClick.viewHash == clickRecord.viewHash) {
                if ((clickRecord.timeMillis - lastClick.timeMillis) < 500) {
                    isRepeat = true;
                }
            }
        }
        lastClick = clickRecord;
        return isRepeat;
    }

    public static boolean isFastClick() {
        return isRapidClick();
    }

    public static boolean isFastClick(View view) {
        return isRepeatClick(view);
    }

    public static void setText(String content, TextView textView) {
        setTextOrEmpty(content, textView);
    }

    public static void adjustTabIndicator(com.google.android.material.tabs.TabLayout tabLayout, int margin) {
        TabMarginUtil.setTabMargins(tabLayout, margin);
    }

    public static boolean hasSize(View view) {
        return view != null && view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0;
    }

    /**
     * Posted to the view's message queue. Down, move and up share one downTime, so the view
     * receives them as one gesture at x 0, moving y from 1 to 3. Each event is recycled after use.
     */
    public static void simulateTap(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                long downTime = SystemClock.uptimeMillis();
                final MotionEvent downEvent = MotionEvent.obtain(
                        downTime, downTime,
                        MotionEvent.ACTION_DOWN, 0.0f, 1.0f, 0
                );

                final MotionEvent moveEvent = MotionEvent.obtain(
                        downTime, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_MOVE, 0.0f, 2.0f, 0
                );

                final MotionEvent upEvent = MotionEvent.obtain(
                        downTime, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0.0f, 3.0f, 0
                );

                view.onTouchEvent(downEvent);
                view.onTouchEvent(moveEvent);
                view.onTouchEvent(upEvent);

                downEvent.recycle();
                moveEvent.recycle();
                upEvent.recycle();
            }
        });
    }

    /**
     * 文字为空时，隐藏控件，即 View.INVISIBLE
     */
    public static void setTextOrHide(String content, TextView textView) {
        // textView must not be null here. Hiding leaves the previous text in place, and INVISIBLE
        // still reserves the view's space in the layout.
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(content);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void setTextOrEmpty(String content, TextView textView) {
        if (textView == null) return;

        // Null or empty content clears the view; a null textView is ignored.
        content = TextUtils.isEmpty(content) ? "" : content;
        textView.setText(content);
    }

    public static int measureHeight(View view) {
        if (view == null) {
            return 0;
        }

        // A MeasureSpec of 0 means UNSPECIFIED with size 0. The result is the height the view
        // wants with no parent limit, not its laid-out height.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /**
     * 文字为空时，隐藏控件， 即View.GONE
     */
    public static void setTextOrGone(String content, TextView textView) {
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(content);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * textSize is in pixels; the colour has no effect on the measured width.
     */
    public static float measureTextWidth(String text, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    @SuppressLint("CheckResult")
    public static void trackImpressionsDelayed(RecyclerView recyclerView,
                                               LinearLayoutManager layoutManager,
                                               OnTrackImpListener listener) {
        // The returned Disposable is dropped, which is why CheckResult is suppressed. After 100
        // ms, trackImpressions runs on the thread chosen by RxSchedulers.ioToMain().
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) {
                        trackImpressions(recyclerView, layoutManager, listener);
                    }
                });
    }

    public static void setLetterSpacingCompat(TextView view, float letterSpacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setLetterSpacing(letterSpacing);
        }
    }

    // 可见部分不少于 50% 的条目会回调 onTrackImp
    public static void trackImpressions(RecyclerView recyclerView, LinearLayoutManager layoutManager, OnTrackImpListener listener) {
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        Rect recyclerViewRect = new Rect();
        recyclerView.getGlobalVisibleRect(recyclerViewRect);

        for (int i = firstPosition; i <= lastPosition; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView == null) {
                continue;
            }

            Rect itemViewRect = new Rect();
            itemView.getGlobalVisibleRect(itemViewRect);
            int percent;
            // Global visible rects are clipped to what is shown. An item touching the list's
            // bottom edge is measured from its top down to that edge; any other item is measured
            // from the list's top to its bottom. Example: list bottom 1000, item top 900 and
            // height 200 give 100*100/200 = 50, which is tracked. A fully shown item lower down
            // can exceed 100, hence the cap.
            if (itemViewRect.bottom >= recyclerViewRect.bottom) {
                percent = (recyclerViewRect.bottom - itemViewRect.top) * 100 / itemView.getHeight();
            } else {
                percent = (itemViewRect.bottom - recyclerViewRect.top) * 100 / itemView.getHeight();
            }
            if (percent > 100) {
                percent = 100;
            }
            if (percent >= 50) {
                if (listener != null) {
                    listener.onTrackImp(i);
                }
            }
        }
    }

    public static void setLikeIcon(Context context, TextView likeTextView, boolean isLiked) {
        if (isLiked) {
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tabbar_like_active, 0, 0, 0);
        } else {
            // BaseRecyclerViewAdapter.mGlobalTypedValue is a shared static holder. Its resourceId
            // is read right after resolving, before anything else reuses it.
            context.getTheme().resolveAttribute(
                    R.attr.icon_flow_post_like,
                    BaseRecyclerViewAdapter.mGlobalTypedValue,
                    true
            );
            likeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    BaseRecyclerViewAdapter.mGlobalTypedValue.resourceId,
                    0,
                    0,
                    0
            );
        }
    }

    /**
     * Receives the position of each item judged at least half visible.
     */
    public interface OnTrackImpListener {
        void onTrackImp(int position);
    }
}
