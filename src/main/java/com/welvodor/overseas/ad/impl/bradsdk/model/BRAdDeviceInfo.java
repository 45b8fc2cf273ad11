package com.welvodor.overseas.ad.impl.bradsdk.model;

/**
 * ADX 请求中的设备信息
 */
public class BRAdDeviceInfo {
    private int w;
    private int h;
    private String make;
    private String model;
    private String os;
    private String osv;
    private String av;
    private String deviceType;
    private String js;
    private String language;
    private String did;
    private String didmd5;
    private String didsha1;
    private String macid;
    private String macidmd5;
    private String macidsha1;
    private String dpid;
    private String dpidmd5;
    private String dpidsha1;
    private String oaid;

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDidmd5(String didmd5) {
        this.didmd5 = didmd5;
    }

    public void setDidsha1(String didsha1) {
        this.didsha1 = didsha1;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public void setMacidmd5(String macidmd5) {
        this.macidmd5 = macidmd5;
    }

    public void setMacidsha1(String macidsha1) {
        this.macidsha1 = macidsha1;
    }

    public void setDpid(String dpid) {
        this.dpid = dpid;
    }

    public void setDpidmd5(String dpidmd5) {
        this.dpidmd5 = dpidmd5;
    }

    public void setDpidsha1(String dpidsha1) {
        this.dpidsha1 = dpidsha1;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
