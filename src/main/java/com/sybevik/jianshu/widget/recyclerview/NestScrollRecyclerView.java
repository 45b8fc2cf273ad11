/*
 * Hands vertical scrolling between a MultiListenerNestedScrollView parent and this list, so the
 * list scrolls itself only once the parent has brought the list's bottom edge to its own.
 * initWithNestedScrollView must be called first: it stores the parent, turns nested scrolling off
 * and registers two listeners. The parent's scroll listener compares window positions to enable
 * nested scrolling at the bottom and notifies OnScrollToBottomListener. The list's own scroll
 * listener turns nested scrolling off again when the user scrolls up to the first item.
 * shrinkHeight and getCommentLocal derive sizes and offsets from the same parent.
 */
package com.sybevik.jianshu.widget.recyclerview;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.widget.scrollview.MultiListenerNestedScrollView;
import com.google.common.a.a_2;

import jianshu.foundation.util.Logger;

public class NestScrollRecyclerView extends RecyclerView{

    public interface OnScrollToBottomListener{
        void onScrollToBottom();
    }

    /**
     * Called on every parent scroll change while the bottom condition holds, so it can fire many
     * times in a row.
     */
    private OnScrollToBottomListener mListener;
    private static final String TAG  = NestScrollRecyclerView.class.getSimpleName();
    private MultiListenerNestedScrollView mNestParent;
    /**
     * Updated on each list scroll; set to -1 when the parent scrolls back above the list's bottom
     * so a stale 0 cannot re-enable nested scrolling.
     */
    private int mFirstCompletelyVisiblePosition;
    /**
     * One buffer reused by both getLocationInWindow calls; index 1 holds the window y of the
     * view's top.
     */
    private int[] pointer = new int[2];
    /**
     * Mirrors the value last passed to setNestedScrollingEnabled, so the call is only made when
     * the value actually changes.
     */
    private boolean nestScrollEnable = false;
    private boolean isToBottom = false;

    public NestScrollRecyclerView(Context context) {
        super(context);
    }

    public  NestScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener){
        mListener = listener;
    }

    /*must call this method for init*/
    public void initWithNestedScrollView(MultiListenerNestedScrollView nestParent){
        mNestParent = a_2.a(nestParent);
        // Starts disabled, so the parent scrolls first.
        setNestedScrollingEnabled(nestScrollEnable);
        init();
    }

    private void init(){

        mNestParent.addOnScrollChangeListener(new MultiListenerNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                v.getLocationInWindow(pointer);
                int bottomY = pointer[1];

                getLocationInWindow(pointer);
                int commentBottom = pointer[1];

                //到评论列表底部了
                if (v.getHeight() + bottomY == getHeight() + commentBottom && getAdapter().getItemCount() > 12 && scrollY >= v.computeVerticalScrollRange() - getHeight()) {
                    isToBottom = true;
                    // The list takes over scrolling only when it is exactly as tall as the parent;
                    // a shorter list keeps nested scrolling off.
                    if (getHeight() == mNestParent.getHeight()) {
                        if (!nestScrollEnable) {
                            nestScrollEnable = true;
                            setNestedScrollingEnabled(nestScrollEnable);
                        }
                    } else {
                        if (nestScrollEnable) {
                            nestScrollEnable = false;
                            setNestedScrollingEnabled(nestScrollEnable);
                        }
                    }
                } else {
                    isToBottom = false;
                    if (nestScrollEnable) {
                        nestScrollEnable = false;
                        setNestedScrollingEnabled(nestScrollEnable);
                        // Clears the cached position only when the parent is above the bottom
                        // threshold.
                        if (scrollY < v.computeVerticalScrollRange() - getHeight()) {
                            mFirstCompletelyVisiblePosition = -1;
                        }
                    }
                }

                if(isToBottom && mListener != null){
                    mListener.onScrollToBottom();
                }
            }
        });

        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // re-enable nested scrolling once the list rests at its first item
                if (!nestScrollEnable && mFirstCompletelyVisiblePosition == 0 && newState == 0) {
                    nestScrollEnable = true;
                    setNestedScrollingEnabled(nestScrollEnable);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                // The cast assumes a LinearLayoutManager; any other layout manager throws
                // ClassCastException on the first scroll.
                mFirstCompletelyVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
                // An upward scroll (negative dy) with the first item fully visible hands scrolling
                // back to the parent.
                if (mFirstCompletelyVisiblePosition == 0 && dy < 0) {
                    if (nestScrollEnable) {
                        nestScrollEnable = false;
                        setNestedScrollingEnabled(nestScrollEnable);
                    }
                }
            }
        });
    }

    /**
     * Returns an offset within the parent's scroll range: with more than 12 items it is parent
     * range minus list height plus header height, e.g. 3000 - 800 + 200 = 2400; otherwise it is
     * the parent range minus the list's own content range.
     */
    public int getCommentLocal(View header){
        if (getAdapter().getItemCount() > 12) {
            return mNestParent.computeVerticalScrollRange() - getHeight() + header.getHeight();
        } else {
            return mNestParent.computeVerticalScrollRange() - computeVerticalScrollRange();
        }
    }

    /*limits the height to the parent's height, then to the total height of the children*/
    public void shrinkHeight(){
        // Lists with 12 items or fewer are not resized; larger lists are first set to the parent's
        // height.
        if (getAdapter().getItemCount() > 12) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = mNestParent.getHeight();
            setLayoutParams(params);

            if (Logger.isDebug()) {
                Logger.debug(TAG, "the parent height " + params.height);
            }

            // Delayed so the children have been laid out at the new height; only attached children
            // are summed.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getHeight() > 0 && getChildCount() > 0) {
                        int allHeight = 0;
                        for (int i = 0; i < getChildCount(); i++) {
                            View view = getChildAt(i);
                            if (view != null) {
                                allHeight += view.getHeight();
                            }
                        }

                        ViewGroup.LayoutParams param = getLayoutParams();

                        // The list can only shrink here, e.g. children totalling 500 in an
                        // 800-high list give 500, while 1200 keeps 800.
                        param.height = Math.min(allHeight, getHeight());

                        setLayoutParams(param);
                        if (Logger.isDebug()) {
                            Logger.debug(TAG, "the final height " + param.height);
                        }
                    }
                }
            }, 150);

        }
    }
}
