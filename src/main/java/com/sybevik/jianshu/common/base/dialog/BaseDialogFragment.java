/*
 * Wraps DialogFragment so each subclass only names a layout and fills in initView and initData.
 * Creation runs in a fixed order: onCreateDialog builds a plain Dialog with the MySimpleDialog
 * style, onCreateView inflates getLayoutId() and hands the view to initView, and onActivityCreated
 * sets the width to 90% of the screen before calling initData. Every window setter goes through
 * getDialog(), so call them only once the dialog exists, for example from initData. showDialog and
 * dismiss use the state-loss variants and swallow exceptions. onDismiss forwards to
 * dismissListener when it is set.
 */
package com.sybevik.jianshu.common.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ConnectivityUtil;

public abstract class BaseDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener dismissListener;

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext(), R.style.MySimpleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setDefaultWidth();

        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();


    /**
     * Shows the dialog only when ConnectivityUtil reports the activity as still usable, so an
     * invalid host gets no transaction at all.
     */
    public void showDialogIfActive(FragmentActivity activity) {
        if (!ConnectivityUtil.isActivityInvalid(activity)) {
            showDialog(activity.getSupportFragmentManager());
        }
    }

    /**
     * 移除后重新添加并显示对话框
     */
    public void showDialog(FragmentManager fragmentManager) {
        // The removal is committed first so the fragment can be added again under its simple class
        // name. Any exception from the second commit is swallowed, so a failed show is silent.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this).commitAllowingStateLoss();
        if (!isAdded()) {
            transaction.add(this, this.getClass().getSimpleName());
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void dismiss() {
        // Dismisses only while the host activity exists and is not finishing. The state-loss
        // variant is used so that dismissing after the state has been saved does not throw.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * 设置dialog的显示位置。
     *
     * @param g Gravity值
     * @return BaseDialogFragment
     */
    public BaseDialogFragment setGravity2(int g) {
        Window window = getDialog().getWindow();
        window.setGravity(g);
        return this;
    }

    /**
     * 设置默认宽度为屏幕宽的90%
     */
    public void setDefaultWidth() {
        // With a screen 1080 px wide, 1080 * 0.9 = 972.0, which is truncated to a width of 972.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
        setWidth(width);
    }

    /**
     * 设置宽
     *
     * @param width 宽
     */
    public void setWidth(int width) {
        Window dialogWindow = getDialog().getWindow();
        // Sets the width on the LayoutParams object that getAttributes returns; the object is
        // changed in place.
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
    }

    public void setWidthRatio(float rate) {
        // rate is a fraction of the screen width, not a percentage: 0.75 on 1080 px gives 810.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * rate);
        setWidth(width);
    }

    /**
     * 设置高
     *
     * @param height 高
     */
    public void setHeight(int height) {
        Window dialogWindow = getDialog().getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.height = height;
    }

    /**
     * 设置大小的百比
     *
     * @param w 宽的百分比
     * @param h 高的百分比
     */
    public void setSizeRatio(float w, float h) {
        // Both ratios are fractions of the full display: w = 0.8 and h = 0.5 on 1080x1920 give
        // 864x960. The cast truncates each product.
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        int width = d.widthPixels;
        int height = d.heightPixels;
        setWidth((int) (width * w));
        setHeight((int) (height * h));
    }

    /**
     * 设置背景透明。
     *
     * @return BaseDialogFragment
     */
    public BaseDialogFragment setTransparentBackground() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass runs first, then the optional listener receives the same dialog.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public BaseDialogFragment setWindowAnimation(int resId) {
        getDialog().getWindow().setWindowAnimations(resId);
        return this;
    }

    /**
     * 设置底部弹出样式
     */
    public void applyBottomPopupStyle() {
        // Puts the dialog at the bottom, clears its background and applies the popup animation.
        // This depends on getDialog() already being set.
        setGravity2(Gravity.BOTTOM);
        setTransparentBackground();
        setWindowAnimation(R.style.PopupAnimation);
    }
}
