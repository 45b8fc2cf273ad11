// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.compliance;

import android.location.Location;

import java.util.List;

public abstract class LXComplianceController {
    public abstract boolean canUsePhoneState();

    public abstract boolean canUseOaid();

    public abstract boolean canUseLocation();

    public abstract boolean canUseInstalledPackages();

    public abstract boolean canUseBootId();

    public abstract String getAndroidId();

    public abstract String getMacAddress();

    public abstract String getDevOaid();

    public abstract String getDevImei();

    public abstract String getImsi();

    public String getBootId() {
        return null;
    }

    public List<String> getInstalledPackages() {
        return null;
    }

    public Location getLocation() {
        return null;
    }
}
