package com.welvodor.overseas.ad.impl.bradsdk.model;

/**
 * ADX 请求中的扩展信息
 */
public class BRAdExtInfo {
    private String miuiVersion;
    private String appstoreVersion;
    private String hmsVersion;
    private String bootMark;
    private String updateMark;
    private String oaid;

    public void setMiuiVersion(String miuiVersion) {
        this.miuiVersion = miuiVersion;
    }

    public void setAppstoreVersion(String appstoreVersion) {
        this.appstoreVersion = appstoreVersion;
    }

    public void setHmsVersion(String hmsVersion) {
        this.hmsVersion = hmsVersion;
    }

    public void setBootMark(String bootMark) {
        this.bootMark = bootMark;
    }

    public void setUpdateMark(String updateMark) {
        this.updateMark = updateMark;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
