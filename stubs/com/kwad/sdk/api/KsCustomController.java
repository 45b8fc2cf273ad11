// Stand-in for the Kuaishou (kwad) ad SDK (no registry serves it): only what the app calls.
package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

public abstract class KsCustomController {
    public abstract boolean canReadLocation();

    public abstract boolean canUseMacAddress();

    public abstract boolean canUseNetworkState();

    public abstract boolean canUsePhoneState();

    public abstract boolean canReadInstalledPackages();

    public abstract String getMacAddress();

    public abstract List<String> getInstalledPackages();

    public Location getLocation() {
        return null;
    }
}
