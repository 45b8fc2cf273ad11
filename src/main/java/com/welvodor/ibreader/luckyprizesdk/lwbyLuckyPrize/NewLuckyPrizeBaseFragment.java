/*
 * Base dialog fragment for the lucky prize screens. It gives subclasses a main-thread Handler and
 * reports each lifecycle and visibility change to Sensors Analytics' FragmentTrackHelper, always
 * after calling the superclass method.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewLuckyPrizeBaseFragment extends DialogFragment {

    public static final int   BACK_SHAKE_DELAY = 3000;

    public Handler mHandler;

    public NewLuckyPrizeBaseFragment() {
        // Bound to the main looper, so posted tasks run on the UI thread no matter which thread
        // built the fragment.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    @Override @SensorsDataInstrumented public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override @SensorsDataInstrumented public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override @SensorsDataInstrumented public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override @SensorsDataInstrumented public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override @SensorsDataInstrumented public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
