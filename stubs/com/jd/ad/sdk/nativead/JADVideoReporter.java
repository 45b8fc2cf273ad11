// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.nativead;

public interface JADVideoReporter {
    void reportVideoStart(float seconds);

    void reportVideoPause(float seconds);

    void reportVideoResume(float seconds);

    void reportVideoCompleted(float seconds);

    void reportVideoError(float seconds, int what, int extra);
}
