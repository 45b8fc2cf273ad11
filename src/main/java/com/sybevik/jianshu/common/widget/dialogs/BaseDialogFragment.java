/*
 * Base for dialog fragments that inflate a subclass layout, size their window and notify an
 * optional dismiss listener. onCreateView inflates getLayoutId() and hands the view to initViews.
 * onActivityCreated then sets the default width before calling the subclass hook. The width,
 * height, gravity, background and animation setters all act on getDialog()'s window, so they need
 * the dialog to exist. Lifecycle overrides also report to the Sensors Data fragment tracker.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Dismisses only while the host activity exists and is not finishing; state loss is allowed
     * and any exception from the dismissal is dropped.
     */
    @Override
    public void dismiss() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The default width goes in before the subclass hook, so onActivityCreated() may override it
     * with setWidth or setSize.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDefaultWidth();
        onActivityCreated();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext(), R.style.MySimpleDialog);
    }

    /**
     * The layout is inflated without attaching to container; DialogFragment places the returned
     * view in the dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    /**
     * The superclass handling runs first, then the listener, which may be null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Each window setter requires getDialog() to be non-null; a null window makes it a no-op that
     * still returns this for chaining.
     */
    public BaseDialogFragment setAnim(int styleId) {
        if (getDialog().getWindow() == null) return this;
        getDialog().getWindow().setWindowAnimations(styleId);
        return this;
    }

    public BaseDialogFragment setBackgroundTransparent() {
        if (getDialog().getWindow() == null) return this;
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        return this;
    }

    /**
     * Applies bottom gravity, a transparent background and the PopupAnimation style to the current
     * dialog window.
     */
    public void setBottomDialogStyle() {
        this.setGravity(Gravity.BOTTOM);
        this.setBackgroundTransparent();
        this.setAnim(R.style.PopupAnimation);
    }

    /**
     * Sets 90% of the display width in pixels, truncated; for a 1080-pixel display that is 972.
     */
    public void setDefaultWidth() {
        if (getContext() == null) return;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        setWidth((int) (screenWidth * 0.9));
    }

    public abstract int getLayoutId();

    public BaseDialogFragment setGravity(int gravity) {
        if (getDialog().getWindow() == null) return this;
        getDialog().getWindow().setGravity(gravity);
        return this;
    }

    /**
     * Scales the display height by rate and truncates; 0.5 on a 1920-pixel display gives 960.
     */
    public void setHeight(float rate) {
        if (getContext() == null) return;
        int h = getContext().getResources().getDisplayMetrics().heightPixels;
        setHeight((int) (h * rate));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setSize(float widthRate, float heightRate) {
        if (getContext() == null) return;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        setWidth((int) (w * widthRate));
        setHeight((int) (h * heightRate));
    }

    /**
     * Writes into the params object returned by getAttributes() in place; no setAttributes call is
     * made here.
     */
    public void setWidth(int px) {
        if (getDialog().getWindow() == null) return;
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = px;
    }
    
    /**
     * Nothing is shown when ActivityUtils reports the activity invalid.
     */
    public void show(FragmentActivity activity) {
        if (ActivityUtils.isActivityInvalid(activity)) return;
        show(activity.getSupportFragmentManager());
    }

    public void setWidth(float rate) {
        if (getContext() == null) return;
        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        setWidth((int) (w * rate));
    }

    /**
     * Removes this fragment in a committed transaction. It then adds the fragment, tagged with its
     * simple class name, only when it is not already added. It commits again with state loss
     * allowed and drops any exception from that commit.
     */
    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this).commitAllowingStateLoss();
        if (!isAdded()) {
            ft.add(this, this.getClass().getSimpleName());
        }
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    public void setHeight(int px) {
        if (getDialog().getWindow() == null) return;
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.height = px;
    }

    public abstract void onActivityCreated();

    public abstract void initViews(View view);

    public interface OnDialogActionListener {
        void onConfirmClick();

        void onCancelClick();
    }
    /**
     * This and the lifecycle overrides below call the superclass first, then report the event to
     * FragmentTrackHelper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }
}
