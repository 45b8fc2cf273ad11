// Stand-in for the ByteDance GroMore mediation ad SDK (no registry serves it): only what the app calls.
package com.bytedance.msdk.api;

public class TTVideoOption {
    public static class Builder {
        public TTVideoOption build() {
            return new TTVideoOption();
        }
    }
}
