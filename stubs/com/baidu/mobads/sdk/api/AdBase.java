// Stand-in for the Baidu Mobads ad SDK (no registry serves it): only what the app calls.
package com.baidu.mobads.sdk.api;

import java.util.LinkedHashMap;

/** An ad object that never loads: it is never ready and has no price. */
abstract class AdBase implements Bidding {
    @Override
    public String getECPMLevel() {
        return "";
    }

    @Override
    public void biddingSuccess(LinkedHashMap<String, Object> info, BiddingListener listener) {
    }

    @Override
    public void biddingFail(LinkedHashMap<String, Object> info, BiddingListener listener) {
    }

    public boolean isReady() {
        return false;
    }
}
