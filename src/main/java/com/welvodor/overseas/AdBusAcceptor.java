/*
 * Bus endpoint that handles one synchronous business call, commonAd/switchAdHost, by resetting the
 * ad API service in AdMainHttp. URL jobs and both async jobs do nothing.
 */
package com.welvodor.overseas;

import android.content.Context;

import com.welvodor.overseas.ad.request.AdMainHttp;

import jianshu.foundation.bus.BusinessBusObject;

public class AdBusAcceptor extends BusinessBusObject {
    private static final String TAG = "DebugBusAcceptor";

    public AdBusAcceptor(String aBusName) {
        super(aBusName);
    }

    @Override
    public void doAsyncURLJob(Context aContext, String aURL, AsyncCallResultListener anAsyncCallResultListener) {

    }

    @Override
    public void doAsyncBusinessJob(Context aContext, String aBusinessDomain, AsyncCallResultListener anAsyncCallResultListener, Object... arg) {

    }

    @Override
    public Object doURLJob(Context aContext, String aURL) {
        return null;
    }

    @Override
    public Object doBusinessJob(Context aContext, String aBusinessDomain, Object... arg) {

        if ("commonAd/switchAdHost".equals(aBusinessDomain)) {
            AdMainHttp.getInstance().resetAPIAdService();
            // An empty string here, against null for any other domain, distinguishes a handled
            // domain from an unknown one.
            return "";
        }
        return null;
    }
}
