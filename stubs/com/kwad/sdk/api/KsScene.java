// Stand-in for the Kuaishou (kwad) ad SDK (no registry serves it): only what the app calls.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;

public class KsScene {
    private final long posId;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int num) {
            return this;
        }

        public Builder setNativeAdExtraData(NativeAdExtraData data) {
            return this;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
