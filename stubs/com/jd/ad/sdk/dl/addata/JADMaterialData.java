// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.dl.addata;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface JADMaterialData {
    String getTitle();

    String getDescription();

    List<String> getImageUrls();

    String getVideoUrl();

    int getMediaSpecSetType();

    int getEventInteractionType();
}
