/*
 * Alert dialog base that places a subclass's body in a 270 dp wide frame, plays an entry animation
 * on every start, and closes through an exit animation. Both cancel and dismissWithAnimation
 * record which path was taken, then start the exit animation and the helper's animator. When the
 * exit animation ends, the frame is hidden and the real Dialog cancel or dismiss runs from a
 * posted runnable. Plain dismiss is not overridden, so it closes at once without animating.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sybevik.jianshu.common.util.DensityUtil;
import com.sybevik.jianshu.common.util.DialogAnimationHelper;
import com.obrovan.haruki.R;

/**
 * 带动画的AlertDailog
 */

public abstract class BaseAlertDialog extends BaseAnimationDialog {

    private FrameLayout mContentView;
    private Animation inAnim;
    private Animation outAnim;

    public BaseAlertDialog(Context context) {
        super(context);
        mContentView = new FrameLayout(context);
        inAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alert_dialog_in);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alert_dialog_out);
        // animationListener is declared below, but as a field initializer it is already assigned
        // before this constructor body runs.
        outAnim.setAnimationListener(animationListener);
    }


    /**
     * Records which close path started the exit animation, so the end callback calls the matching
     * Dialog method.
     */
    private boolean mCloseFromCancel;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mContentView.setVisibility(View.GONE);
            // Posting runs the close after this animation callback has returned rather than inside
            // it.
            mContentView.post(runnable);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mCloseFromCancel) {
                // Calling through super reaches Dialog's own cancel instead of the override below,
                // which would restart the exit animation.
                BaseAlertDialog.super.cancel();
            } else {
                BaseAlertDialog.super.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = DensityUtil.dp2px(270.0F);
        setContentView(mContentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView.setBackgroundResource(R.drawable.dialog_alert_background);

        // Subclasses add their views to the frame; the returned view is not used here.
        inflateMainView(mContentView, LayoutInflater.from(getContext()));
    }

    /**
     * 对话框展示主题内容
     *
     * @param mainViewContainer
     * @param inflater
     */
    protected abstract View inflateMainView(ViewGroup mainViewContainer, LayoutInflater inflater);

    @Override
    protected void onStart() {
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

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mContentView.startAnimation(outAnim);
        DialogAnimationHelper.createAnimator(this).start();
    }
}
