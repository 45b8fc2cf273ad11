// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.IJADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

import java.util.Collections;
import java.util.List;

/** Every load of this stand-in ends in "no ad". */
public class JADNative {
    public JADNative(JADSlot slot) {
    }

    public void loadAd(final JADNativeLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailure(-1, "no ad");
            }
        });
    }

    public List<JADMaterialData> getDataList() {
        return Collections.emptyList();
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews, List<View> closeViews, JADNativeInteractionListener listener) {
    }

    public JADVideoReporter getJADVideoReporter() {
        return null;
    }

    public IJADExtra getJADExtra() {
        return null;
    }

    public void destroy() {
    }
}
