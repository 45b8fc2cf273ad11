// Stand-in for the Kuaishou (kwad) ad SDK (no registry serves it): only what the app calls.
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public AdExposureFailedReason setWinEcpm(int ecpm) {
        return this;
    }
}
