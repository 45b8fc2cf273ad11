/*
 * Plays an entry animation on the dialog's content frame each time it starts, and an exit
 * animation before it closes. Subclasses inflate their layout into that frame in onCreate.
 * cancel() and dismissWithAnimation() record the kind of close and start the exit. They leave the
 * real close to outAnim's listener, which hides the frame and posts it.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.AnimatorUtils;
import jianshu.foundation.util.ScreenUtils;

/**
 * A dialog that animates its content in when shown and out before it is dismissed or cancelled
 */

public abstract class AnimatedDialog extends BaseDialog {
    private Animation inAnim;
    private Animation outAnim;

    private FrameLayout mContentView;


    /**
     * Does the real close through the superclass methods, so the cancel() override here is
     * bypassed and the exit animation is not started again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mCloseFromCancel) {
                AnimatedDialog.super.cancel();
            } else {
                AnimatedDialog.super.dismiss();
            }
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // Hides the frame once the exit ends, and posts the close so it runs after this callback
        // returns.
        @Override
        public void onAnimationEnd(Animation animation) {
            mContentView.setVisibility(View.GONE);
            mContentView.post(runnable);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Set just before the exit starts; true makes runnable cancel rather than dismiss.
     */
    private boolean mCloseFromCancel;

    public AnimatedDialog(Context context) {
        super(context);
        mContentView = new FrameLayout(context);
        inAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alert_dialog_in);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alert_dialog_out);

        outAnim.setAnimationListener(animationListener);
    }

    protected abstract View inflateMainView(ViewGroup contentView, LayoutInflater inflater);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        inflateMainView(mContentView, LayoutInflater.from(getContext()));
    }

    /**
     * Restores visibility, since an earlier exit left the frame GONE, then plays the entry
     * animation.
     */
    @Override protected void onStart() {
        super.onStart();
        mContentView.setVisibility(View.VISIBLE);
        mContentView.startAnimation(inAnim);
    }

    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * The AnimatorUtils dismiss animator starts alongside outAnim, but the close waits only for
     * outAnim's end.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mContentView.startAnimation(outAnim);

        AnimatorUtils.createDismissAnimator(this).start();
    }
}
