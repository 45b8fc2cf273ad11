// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.dl.model;

public interface IJADExtra {
    int getPrice();
}
