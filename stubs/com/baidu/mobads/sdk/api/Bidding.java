// Stand-in for the Baidu Mobads ad SDK (no registry serves it): only what the app calls.
package com.baidu.mobads.sdk.api;

import java.util.LinkedHashMap;

/** What every ad of the SDK answers about client-side bidding. */
public interface Bidding {
    String getECPMLevel();

    void biddingSuccess(LinkedHashMap<String, Object> info, BiddingListener listener);

    void biddingFail(LinkedHashMap<String, Object> info, BiddingListener listener);
}
