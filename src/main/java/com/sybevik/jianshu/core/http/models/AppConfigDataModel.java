/*
 * Server app-configuration response in which every setting is a ConfigValue whose untyped val the
 * getters turn into usable values. On/off getters return String.valueOf(val) and fall back to OFF
 * ("0") when the entry or its val is missing, except the Xiaomi splash flag, which falls back to
 * ON. Vendor-list getters split val on commas, and the URL getters fall back to null.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jianshu.foundation.util.ParseUtil2;

public class AppConfigDataModel extends ResponseBean {

    /**
     * Values the on/off getters return when an entry is missing; a present val is passed through
     * as its String.valueOf text.
     */
    public final static String ON = "1";
    public final static String OFF = "0";

    private ConfigValue banner_ad_vendor;

    private ConfigValue flow_ad_vendor;

    private ConfigValue serial_on_off;

    private ConfigValue prefer_icon_url;

    private ConfigValue switch_v6;

    private ConfigValue flow_ad_vendors;

    private ConfigValue note_bottom_ad_vendors;

    private ConfigValue rewarded_video_vendors;

    private ConfigValue v5_discover_rec_on_off;

    private ConfigValue ad_initial_flow_code_id;

    private ConfigValue ad_disable_new_device;

    private ConfigValue js_activity;

    /**
     * These two entries are public and have no getter, so callers read their ConfigValue directly.
     */
    public ConfigValue share_free_individual_note_as_mini_program;

    public ConfigValue share_other_note_as_mini_program;

    private ConfigValue direct_download_on_off;
    private ConfigValue splash_screen_interval;
    private ConfigValue hide_splash_vendor_ad_huawei;
    private ConfigValue credential_url;
    private ConfigValue hide_sign_in_huawei;

    private ConfigValue black_white_homepage;

    private ConfigValue xiaomi_splash_ad_on_off;

    private ConfigValue show_lucky_prize_dialog;



    public List<String> getBannerAdVendors() {
        return split(banner_ad_vendor);
    }

    public List<String> getRewardVideoAdVendors() {
        return split(rewarded_video_vendors);
    }

    public List<String> getFlowAdVendors() {
        return split(flow_ad_vendors);
    }

    public List<String> getArticleVendors() {
        return split(note_bottom_ad_vendors);
    }

    public String getSerialOnOff() {
        return serial_on_off != null && serial_on_off.val != null ? String.valueOf(serial_on_off.val) : OFF;
    }

    /**
     * Returns the whole comma-separated text instead of a list, and "" rather than null when the
     * entry is absent.
     */
    public String getRewardVideoAdVendorsString() {
        return rewarded_video_vendors == null ? "" : rewarded_video_vendors.val.toString();
    }

    public String getDefaultFlowCodeId() {
        // Returns "" when the entry is absent, otherwise val's text.
        return ad_initial_flow_code_id == null ? "" : ad_initial_flow_code_id.val.toString();
    }

    public int getUnLoginUserFreeADDays() {
        // val must hold integer text: "7" yields 7, and an absent entry yields 0.
        return ad_disable_new_device == null ? 0 : Integer.parseInt(ad_disable_new_device.val.toString());
    }

    public String getSerialUrl() {
        return prefer_icon_url != null && prefer_icon_url.val != null ? String.valueOf(prefer_icon_url.val) : null;
    }

    public String getIpv6OnOff() {
        return switch_v6 != null && switch_v6.val != null ? String.valueOf(switch_v6.val) : OFF;
    }

    public String getRecommendationOnOff() {
        return v5_discover_rec_on_off != null && v5_discover_rec_on_off.val != null ? String.valueOf(v5_discover_rec_on_off.val) : OFF;
    }

    public String getJSActivityOnOff() {
        return js_activity != null && js_activity.val != null ? String.valueOf(js_activity.val) : OFF;
    }

    public String getDirectDownloadOnOff() {
        return direct_download_on_off != null && direct_download_on_off.val != null ? String.valueOf(direct_download_on_off.val) : OFF;
    }

    public long getSplash_screen_interval() {
        // Expects val to be a String, which ParseUtil2.parseLongOrDefault turns into a long; an
        // absent entry gives 0.
        return splash_screen_interval == null ? 0 : ParseUtil2.parseLongOrDefault((String)splash_screen_interval.val);
    }

    public String getHuaWeiSplashOnOff() {
        return hide_splash_vendor_ad_huawei != null && hide_splash_vendor_ad_huawei.val != null ? String.valueOf(hide_splash_vendor_ad_huawei.val) : OFF;
    }

    public String getCredentialUrl() {
        return credential_url != null && credential_url.val != null ? String.valueOf(credential_url.val) : null;
    }

    public String getWhiteHomepageOnOff() {
        return black_white_homepage != null && black_white_homepage.val != null ? String.valueOf(black_white_homepage.val) : OFF;
    }

    public String getXiaomiSplashAdOnOff() {
        // The only on/off getter here whose fallback is ON, so this flag reads as on unless the
        // entry supplies a value.
        return xiaomi_splash_ad_on_off != null && xiaomi_splash_ad_on_off.val != null ? String.valueOf(xiaomi_splash_ad_on_off.val) : ON;
    }

    public String getLuckyPrizeDialogOnOff() {
        return show_lucky_prize_dialog != null && show_lucky_prize_dialog.val != null ? String.valueOf(show_lucky_prize_dialog.val) : OFF;
    }

    public String getHuaWeiSignInOnOff() {
        return hide_sign_in_huawei != null && hide_sign_in_huawei.val != null ? String.valueOf(hide_sign_in_huawei.val) : OFF;
    }

    /**
     * One configuration entry; the getters read only val, and taipu is carried alongside it.
     */
    public static class ConfigValue {
        public Object taipu;
        public Object val;
    }

    public static final String SEPARATOR = ",";

    /**
     * Returns a new mutable list on each call, or null when the entry or its val is missing, so
     * callers must check for null. String.split drops trailing empty parts: "a,b," yields [a, b],
     * while "a,,b" keeps an empty middle item.
     */
    public List<String> split(ConfigValue config) {
        if (config != null && config.val != null) {
            String s = config.val.toString();
            String[] split = s.split(SEPARATOR);
            return new ArrayList<>(Arrays.asList(split));
        }
        return null;
    }

}
