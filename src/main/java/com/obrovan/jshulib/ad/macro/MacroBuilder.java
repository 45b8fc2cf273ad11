/*
 * Appends four bracketed groups to a caller's StringBuffer, in fixed order: an IP placeholder, a
 * version block, a time placeholder and the current local time. Each group is wrapped between the
 * open marker "[" and the close marker "] ". The version block combines a stored preference value
 * with a tracking id built by AdCommonUtil.
 */
package com.obrovan.jshulib.ad.macro;

import com.obrovan.jshulib.ad.macro.util.AdCommonUtil;

import jianshu.foundation.util.SettingsPrefs;

public class MacroBuilder {
    /**
     * 用于添加宏的标识符
     */
    protected static final String openMarker = new String("[");

    /**
     * Produces "version=<trackingId>;duk=<stored value>;", so a tracking id 106.2.3.ch and a
     * stored value abc give version=106.2.3.ch;duk=abc;.
     */
    private String buildVersionParams() {
        String oaid = SettingsPrefs.getString2("ads_oaid");
        String trackingId = AdCommonUtil.buildTrackingId();
        StringBuilder versionList = new StringBuilder();
        versionList.append("version=").append(trackingId).append(";");
        versionList.append("duk=").append(oaid).append(";");

        return versionList.toString();

    }

    public String getOpenMarker() {
        return openMarker;
    }

    /**
     * Writes into the given buffer in place and returns that same buffer, so the caller can chain
     * further appends.
     */
    public StringBuffer appendMacros(StringBuffer buffer) {
        // 添加IP宏
        buffer.append(getOpenMarker());
        //IP
        buffer.append("__IP__");
        buffer.append(getCloseMarker());
        buffer.append(getOpenMarker());
        //添加versionList
        buffer.append(buildVersionParams());
        buffer.append(getCloseMarker());
        //上报时间
        buffer.append(getOpenMarker());
        buffer.append("__TIME__");
        buffer.append(getCloseMarker());
        buffer.append(getOpenMarker());
        buffer.append(AdCommonUtil.formatNow());
        buffer.append(getCloseMarker());
        return buffer;
    }

    /**
     * 用于在宏后加字符']'做标识符
     */
    public String getCloseMarker() {
        // The trailing space keeps the bracketed groups apart, as in "[__IP__] [version=...;] ".
        return "] ";
    }
}
