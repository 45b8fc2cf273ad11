/*
 * Dialog that lets a listener intercept touches outside its window before Dialog's own
 * cancel-on-outside-touch handling runs. Interception only happens after
 * setCanceledOnTouchOutside(true) and while the dialog is showing. If the listener returns true,
 * the event is consumed and the dialog stays open; otherwise the event falls through to
 * Dialog.onTouchEvent.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize.lwbyWidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OutsideClickDialog extends Dialog {
    private OnOutsideClickListener onOutsideClickListener;
    /**
     * Mirrors the last value passed to setCanceledOnTouchOutside. It starts false, so outside
     * touches are not intercepted until that method is called with true.
     */
    private boolean mCancelable;

    public interface OnOutsideClickListener {
        boolean consumeOutsideClick();
    }

    public OutsideClickDialog(@NonNull Context context) {
        super(context);
    }

    public OutsideClickDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected OutsideClickDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /*
    * 点击Window外部区域时，交给监听器决定是否消费该事件
    * */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (mCancelable && isShowing()) {
            // A touch counts as outside when it is beyond the decor view by more than the slop, or
            // when the system reports ACTION_OUTSIDE.
            if (isOutOfBounds(getContext(), event) || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (onOutsideClickListener != null && onOutsideClickListener.consumeOutsideClick()) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        mCancelable = cancel;
    }

    public void setOnOutsideClickListener(OnOutsideClickListener onOutsideClickListener) {
        this.onOutsideClickListener = onOutsideClickListener;
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // With a decor width of 600 and a slop of 16, x = 617 is outside and x = 610 is still
        // treated as inside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
