/*
 * Base for dialog fragments whose subclasses supply a layout id, bind views in initView and load
 * content in initData. onCreateDialog builds the dialog with the shared MySimpleDialog style.
 * onCreateView inflates the layout and calls initView, and onActivityCreated sizes the window to
 * 90% of screen width before calling initData. Showing and dismissing use state-loss-tolerant
 * calls and do nothing once the host activity is finishing. Every window helper (gravity,
 * animation, size, background) goes through getDialog().getWindow(), so the dialog must already
 * exist when one is called.
 */
package com.sybevik.jianshu.common.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ActivityUtil;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext(), R.style.MySimpleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment puts the returned view into its dialog
        // itself, so initView runs on a view tree not yet attached.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizing runs here, after the dialog and its window exist; a size helper called later from
        // initData replaces this default width.
        setDefaultWidth();
        initData();
    }

    public void show(FragmentActivity activity) {
        // The show is skipped when ActivityUtil.isFinished returns true, so no transaction is
        // started against a closing host.
        if (!ActivityUtil.isFinished(activity)) {
            showFragment(activity.getSupportFragmentManager());
        }
    }

    public void showFragment(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The transaction removes this fragment and, when it is not yet added, adds it tagged with
        // the subclass's simple class name; commitAllowingStateLoss lets this run even after the
        // host has saved its state.
        ft.remove(this).commitAllowingStateLoss();
        if (!isAdded()) {
            ft.add(this, getClass().getSimpleName());
        }
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // ft is committed;
        }
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped when the fragment is detached or its activity is finishing;
        // otherwise the state-loss variant is used and any exception it throws is swallowed.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }

    }

    public abstract void initView(View view);

    public abstract void initData();

    public abstract int getLayoutId();

    public BaseDialogFragment setGravity2(int gravity) {
        getDialog().getWindow().setGravity(gravity);
        return this;
    }

    public BaseDialogFragment setWindowAnimations2(int resId) {
        getDialog().getWindow().setWindowAnimations(resId);
        return this;
    }

    /**
     * Example: a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972 pixels; the cast truncates
     * rather than rounds.
     */
    public void setDefaultWidth() {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        setWidth((int) (width * 0.9));
    }

    public void setWidth(int width) {
        getDialog().getWindow().getAttributes().width = width;
    }


    public void setWidthRatio(float ratio) {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        setWidth((int) (width * ratio));
    }


    public void setHeight(int height) {
        getDialog().getWindow().getAttributes().height = height;
    }


    /**
     * Both ratios scale the full display size: for a 1080x1920 display, ratios of 0.8 and 0.5 give
     * 864 and 960 pixels.
     */
    public void setSizeRatio(float widthRatio, float heightRatio) {
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        setWidth((int) (width * widthRatio));
        setHeight((int) (height * heightRatio));
    }

    public BaseDialogFragment setTransparentBackground() {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Gives a bottom-anchored look with BOTTOM gravity, a transparent window background and the
     * PopupAnimation style; call it only once the dialog exists.
     */
    public void setBottomPopupStyle() {
        setGravity2(Gravity.BOTTOM);
        setTransparentBackground();
        setWindowAnimations2(R.style.PopupAnimation);
    }
}
