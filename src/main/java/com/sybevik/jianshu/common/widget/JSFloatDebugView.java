/*
 * Frame holding one 60dp image that the user can drag around the screen and tap. The image starts
 * near the bottom-right corner. A touch listener moves it by rewriting its FrameLayout margins,
 * clamped to the screen, and a press released within 5dp of where it started counts as a tap that
 * calls the registered OnOpenListener. setPosition places the image directly through the same
 * margins.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.AssetUtil;

public class JSFloatDebugView extends FrameLayout {
    private ImageView imageView;
    private OnOpenListener openListener;

    public JSFloatDebugView(Context context) {
        super(context);
        initView(R.drawable.iron_cat);
    }

    private void initView(int imgResource) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(getContext());
        imageView.setImageResource(imgResource);
        // The left margin is screen width minus the 60dp size, which puts the image flush with the
        // right edge; the top margin leaves 200dp between the image's top edge and the screen
        // bottom.
        int WH = AssetUtil.dp2px(60.0F);
        LayoutParams layoutParams = new LayoutParams(WH, WH);
        layoutParams.leftMargin = AssetUtil.getScreenWidth() - AssetUtil.dp2px(60.0F);
        layoutParams.topMargin = AssetUtil.getScreenHeight() - AssetUtil.dp2px(200.0F);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        imageView.setOnTouchListener(new OnTouchListener() {
            // These hold the pointer offset inside the image and the raw screen position at press
            // time. The offset keeps the grab point under the finger while dragging, and the raw
            // position feeds the tap test.
            private float touchDownX;
            private float touchDownY;
            private float touchDownRawX;
            private float touchDownRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        // Returning true on ACTION_DOWN claims the gesture, so the MOVE and UP
                        // events of the same touch reach this listener.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The new left margin is the raw finger X minus the press offset inside
                        // the image. A finger at rawX 500 that grabbed the image 20px from its
                        // left edge gives 480, which is then clamped between 0 and screen width
                        // minus image width.
                        lp.leftMargin = (int) (event.getRawX() - touchDownX);
                        lp.leftMargin = lp.leftMargin < 0 ? 0 : lp.leftMargin;
                        int maxLeftMarin = AssetUtil.getScreenWidth() - imageView.getWidth();
                        lp.leftMargin = lp.leftMargin <= maxLeftMarin ? lp.leftMargin : maxLeftMarin;
                        // Raw Y is measured from the top of the screen, so the status bar height
                        // is subtracted along with the press offset; the bottom clamp also removes
                        // the status bar height so the image stays fully on screen.
                        lp.topMargin = (int) (event.getRawY() - (AssetUtil.getStatusBarHeight(getContext())) - touchDownY);
                        lp.topMargin = lp.topMargin >= 0 ? lp.topMargin : 0;
                        int maxTopMargin = AssetUtil.getScreenHeight() - imageView.getHeight() - AssetUtil.getStatusBarHeight(getContext());
                        lp.topMargin = lp.topMargin <= maxTopMargin ? lp.topMargin : maxTopMargin;
                        // The margins are changed on the existing params object, so requestLayout
                        // is needed for the new position to take effect.
                        imageView.requestLayout();
                        return true;
                    case MotionEvent.ACTION_UP:

                        // a release close to the press point counts as a tap
                        int offset = AssetUtil.dp2px(5.0F);
                        float x = Math.abs(event.getRawX() - touchDownRawX);
                        float y = Math.abs(event.getRawY() - touchDownRawY);
                        // Both axes must move less than 5dp in raw coordinates. For example, where
                        // 5dp is 10px, a drift of 3px by 4px still fires onOpen.
                        if (x < offset && y < offset) {
                            if (openListener != null) {
                                openListener.onOpen();
                            }
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });

    }

    /**
     * The arguments are top, then left; unlike a drag, these values are not clamped to the screen.
     */
    public void setPosition(int top, int left) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        imageView.setLayoutParams(lp);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.openListener = listener;
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
