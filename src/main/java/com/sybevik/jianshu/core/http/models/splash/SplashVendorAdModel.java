/*
 * Holds a vendor splash configuration: a validity window in seconds, the named vendors with their
 * Mon data, and the loaded ad wrapped as a VendorAdModel. setSplashVendorAdData fills in the ad
 * from an IADEntity. Until then, getVendor returns an empty string and getADData returns null.
 */
package com.sybevik.jianshu.core.http.models.splash;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel;
import com.sybevik.jianshu.core.http.models.flow.Mon;

import java.io.Serializable;
import java.util.List;

public class SplashVendorAdModel implements Serializable {

    public int start_time;
    public int end_time;
    private List<VendorAd> vendors;
    private VendorAdModel splashVendorAD;

    public String getVendor() {
        return splashVendorAD == null ? "" : splashVendorAD.getVendor();
    }

    public IADEntity getADData() {
        return splashVendorAD != null ? splashVendorAD.getAdData() : null;
    }


    /**
     * Inclusive window in Unix seconds, checked the same way as the Haruki ad model.
     */
    public boolean isValid() {
        long time = System.currentTimeMillis() / 1000;
        return time >= start_time && time <= end_time;
    }

    /**
     * Scans vendors for the first entry whose name equals the loaded ad's vendor and returns its
     * Mon. Returns null if no ad is loaded or no name matches.
     */
    public Mon getMon() {
        Mon mon = null;
        for (VendorAd vendorAd : vendors) {
            if (splashVendorAD != null && splashVendorAD.getVendor().equals(vendorAd.name)) {
                mon = vendorAd.mon;
                break;
            }
        }
        return mon;
    }

    public VendorAdModel getSplashVendorAD() {
        return splashVendorAD;
    }

    public List<VendorAd> getVendors() {
        return vendors;
    }

    public void setVendors(List<VendorAd> vendors) {
        this.vendors = vendors;
    }

    public void setSplashVendorAdData(IADEntity data) {
        this.splashVendorAD = new VendorAdModel(data.getVendor(), data);
    }

}
