// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jd.ad.sdk.dl.model.IJADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

/** Every load of this stand-in ends in "no ad". */
public class JADSplash {
    public JADSplash(Activity activity, JADSlot slot) {
    }

    public void loadAd(final JADSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailure(-1, "no ad");
            }
        });
    }

    public IJADExtra getJADExtra() {
        return null;
    }

    public void destroy() {
    }
}
