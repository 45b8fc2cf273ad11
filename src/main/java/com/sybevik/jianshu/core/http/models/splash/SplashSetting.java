/*
 * Wraps one splash ad as a type code plus a payload: type 1 means data holds a
 * HarukiSplashAdModel, and type 4 means a SplashVendorAdModel. Gson routes parsing through the
 * JsonAdapter to the JsonObject constructor, which reads the type and then picks the payload class
 * from it. The getters branch on the type to pull name, timing, layout, images, link and Mon from
 * the payload, and fall back to fixed defaults otherwise.
 */
package com.sybevik.jianshu.core.http.models.splash;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.GsonUtil;

@JsonAdapter(SplashSettingModelDeserializer.class)
public class SplashSetting implements Serializable {


    public static final int AD_TYPE_JIANSHU = 1;
    public static final int AD_TYPE_VENDOR = 4;

    public static final int AD_DISPLAY_UI_TYPE_FULL = 0;
    public static final int AD_DISPLAY_UI_TYPE_HALF = 1;


    /**
     * Type 0 with null data means empty. Any code other than 1 or 4 sends every type-based getter
     * to its default.
     */
    private int type;
    private Object data;

    /**
     * Lists a single vendor named "lanren" but attaches no ad, so getSplashVendorAD stays null
     * until setData passes an IADEntity.
     */
    public static SplashSetting createLanRenVendor() {
        SplashSetting splashSetting = new SplashSetting();
        splashSetting.type = AD_TYPE_VENDOR;
        SplashVendorAdModel vendorSplashAdModel = new SplashVendorAdModel();
        VendorAd vendorAd = new VendorAd();
        vendorAd.name = "lanren";
        List<VendorAd> vendorAds = new ArrayList<>();
        vendorAds.add(vendorAd);
        vendorSplashAdModel.setVendors(vendorAds);
        splashSetting.data = vendorSplashAdModel;
        return splashSetting;
    }

    /**
     * Like createLanRenVendor, but the vendors list is left unset.
     */
    public static SplashSetting createBeiyeVendor() {
        SplashSetting splashSetting = new SplashSetting();
        splashSetting.type = AD_TYPE_VENDOR;
        SplashVendorAdModel vendorSplashAdModel = new SplashVendorAdModel();
        splashSetting.data = vendorSplashAdModel;
        return splashSetting;
    }


    /**
     * Every caller checks getVendorSplashAdModel() first, so the cast holds.
     */
    private VendorAdModel thirdPartyAD() {
        return ((SplashVendorAdModel) data).getSplashVendorAD();
    }

    public boolean isFullDisplay() {
        return getAdDisplayStyle() == AD_DISPLAY_UI_TYPE_FULL;
    }

    public boolean isEmpty() {
        return type == 0 && data == null;
    }

    public Object getData() {
        return data;
    }

    /**
     * A HarukiSplashAdModel replaces the payload. Anything else is cast to IADEntity and handed to
     * the existing SplashVendorAdModel, so data must already hold a vendor payload, as the two
     * factories arrange.
     */
    public void setData(Object data) {
        if (data instanceof HarukiSplashAdModel) {
            this.data = data;
        } else {
            ((SplashVendorAdModel) this.data).setSplashVendorAdData((IADEntity) data);
        }
    }

    public boolean isHarukiAd() {
        return type == AD_TYPE_JIANSHU;
    }

    public boolean isVendorAd() {
        return type == AD_TYPE_VENDOR;
    }

    public static SplashSetting newEmpty() {
        return new SplashSetting();
    }

    public String getAdName() {
        String adName = "";
        if (isHarukiAd()) {
            adName = this.getHarukiAdModel().name;
        } else if (getVendorSplashAdModel() != null) {
            adName = thirdPartyAD().getTitle();
        }
        return adName;
    }

    /**
     * Vendor ads get a fixed 4, Haruki ads their own duration, and anything else 3.
     */
    public int getAdDuration() {
        int duration = 3;
        if (isVendorAd()) {
            duration = 4;
        } else if (isHarukiAd()) {
            duration = getHarukiAdModel().duration;
        }
        return duration;
    }

    /**
     * Vendor ads are always half-screen. Types that are neither vendor nor Haruki also default to
     * 1, i.e. half.
     */
    public int getAdDisplayStyle() {
        int style = 1;
        if (isVendorAd()) {
            style = AD_DISPLAY_UI_TYPE_HALF;
        } else if (isHarukiAd()) {
            style = getHarukiAdModel().splash_screen_type;
        }
        return style;
    }

    public boolean isAdCanSkipable() {
        boolean canSkip = true;
        if (isVendorAd()) {
            canSkip = true;
        } else if (isHarukiAd()) {
            canSkip = getHarukiAdModel().skipable;
        }
        return canSkip;
    }

    /**
     * Haruki ads give the cached copy here and the original URL in getGifImageUrl. Vendor ads give
     * the display image here and the raw image there.
     */
    public String getSplashAdImageUrl() {
        String url = "";
        if (isHarukiAd()) {
            HarukiSplashAdModel harukiSplashAdModel = this.getHarukiAdModel();
            url = harukiSplashAdModel.cachedImageUrl;
        } else if (getVendorSplashAdModel() != null) {
            url = thirdPartyAD().getDisplayImage();
        }
        return url;
    }

    public String getGifImageUrl() {
        String url = "";
        if (isHarukiAd()) {
            HarukiSplashAdModel harukiSplashAdModel = this.getHarukiAdModel();
            url = harukiSplashAdModel.originalDisplayImageUrl;
        } else if (getVendorSplashAdModel() != null) {
            url = thirdPartyAD().getImage();
        }
        return url;
    }

    /**
     * True only for a non-empty URL ending in .gif in any letter case: "A.GIF" is true, while
     * "a.png" or null is false.
     */
    public boolean isGifImage() {
        String url = "";
        if (isHarukiAd()) {
            HarukiSplashAdModel harukiSplashAdModel = this.getHarukiAdModel();
            url = harukiSplashAdModel.originalDisplayImageUrl;
        } else if (getVendorSplashAdModel() != null) {
            url = thirdPartyAD().getImage();
        }
        return !TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".gif");
    }

    /**
     * Checks the vendor payload first. For Haruki ads it returns the button text rather than the
     * ad name.
     */
    public String getTitle() {
        String title = "";
        if (getVendorSplashAdModel() != null) {
            title = thirdPartyAD().getTitle();
        } else if (isHarukiAd()) {
            title = getHarukiAdModel().detail_button_text;
        }
        return title;
    }

    /**
     * Vendor ads open their deep link when isDeepLink() is true, and their plain link otherwise.
     */
    public String getOpenUrl() {
        String url = "";
        if (getVendorSplashAdModel() != null) {
            url = thirdPartyAD().isDeepLink() ? thirdPartyAD().getDeepLink() : thirdPartyAD().getLink();
        } else if (isHarukiAd()) {
            url = getHarukiAdModel().link;
        }
        return url;
    }


    public String getVendorAdName() {
        String name = "jianshu";
        if (getVendorSplashAdModel() != null) {
            name = getVendorSplashAdModel().getVendor();
        }
        return name;
    }

    public Mon getMon() {
        if (getVendorSplashAdModel() != null) {
            return getVendorSplashAdModel().getMon();
        } else if (isHarukiAd()) {
            return getHarukiAdModel().mon;
        }
        return null;
    }

    /**
     * Returns null instead of casting when the type differs, which the getters use to pick a
     * branch.
     */
    public HarukiSplashAdModel getHarukiAdModel() {
        return isHarukiAd() ? (HarukiSplashAdModel) data : null;
    }


    public boolean isValidHarukiAd() {
        HarukiSplashAdModel harukiSplashAdModel = getHarukiAdModel();
        return harukiSplashAdModel != null && harukiSplashAdModel.isValid();
    }

    public boolean isValidVendorAd() {
        SplashVendorAdModel vendorSplashAdModel = getVendorSplashAdModel();
        return vendorSplashAdModel != null && vendorSplashAdModel.isValid();
    }

    public SplashVendorAdModel getVendorSplashAdModel() {
        return isVendorAd() ? (SplashVendorAdModel) data : null;
    }


    private SplashSetting() {

    }

    /**
     * Null for unknown type codes.
     */
    private Class<?> getClazz() {
        if (isHarukiAd()) {
            return HarukiSplashAdModel.class;
        } else if (isVendorAd()) {
            return SplashVendorAdModel.class;
        }
        return null;
    }

    /**
     * The type is read first because getClazz depends on it. Failures are printed and swallowed. A
     * null object or a missing "type" key leaves type 0 and null data, so isEmpty() is true.
     */
    public SplashSetting(JsonObject jsonObject) {
        if (jsonObject != null) {
            try {
                type = jsonObject.get("type").getAsInt();
                data = GsonUtil.fromJson6(jsonObject.get("data"), getClazz());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
