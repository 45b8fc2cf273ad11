// Stand-in for the AMap location SDK's location fix (not served by any registry); the stand-in client never produces one.
package com.amap.api.location;

public class AMapLocation {
    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
