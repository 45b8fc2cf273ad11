/*
 * Serves as the base for the SDK's HTTP requests. It adds a cookie, an X-Client device description
 * and, when set, a client-ip header to each request. getXClient and getLogXClient build
 * semicolon-separated key=value strings from the system version, phone model, screen size, request
 * version, SDK level, and the muk and duk ids. The log variant also carries webVersion. finishTask
 * skips the parent's finishing step when the response code is IS_SESSION.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyExternal;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.BaseRequest;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.AESEncry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BKRequestBase extends BaseRequest implements BKRequestCode {

    public BKRequestBase(Activity mContext, RequestListener mListener) {
        super(mContext, mListener);
    }

    protected static String getCookie() {
        String cookie;
        // The tested string is the empty literal, so the cookie produced here is "vId=" with an
        // empty value.
        if (TextUtils.isEmpty("")) {
            cookie = "vId=" + "";
        } else {
            cookie = "sessionid=" + "" + ";"
                    + "vId=" + "";
        }
        return cookie;
    }

    protected static String getDuk() {
        // duk is the device's Android ID from Tools.
        return Tools.getAndroidID();
    }

    /**
     * 日志上报id
     */
    public static String getQueryId() {
        return "";
    }

    public static String getLogXClient() {

        String sSystemSV = "";
        try {
            // URL-encoding turns ';' into %3B and spaces into '+', so these values can't break the
            // ';'-separated format. On failure the field stays "".
            sSystemSV = URLEncoder.encode(Tools.getSystemVersion(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String sPhoneModel = "";
        try {
            sPhoneModel = URLEncoder.encode(Tools.getPhoneModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Gives values such as "1080*1920".
        String sScreenSize = Tools.getScreenWidth() + "*" + Tools.getScreenHeight();
        String sVname = BKAppConstant.getRequestVersion();
        String oaid = "";
        String imei = "";
        String androidSDKVersion = Build.VERSION.SDK_INT + "";
        return "sv=" + sSystemSV + ";pm=" + sPhoneModel + ";" + "ss=" + sScreenSize + ";"
                + "version=" + sVname + ";signVersion=" + BKAppConstant.getSignVersion()
                + ";webVersion=" + BKAppConstant.getWebVersion()
                + ";oaid=" + oaid + ";ddid=" + imei
                + ";androidosv=" + androidSDKVersion + ";os=" + 0
                + ";muk=" + getMuk()
                + ";duk=" + getDuk()
                + ";";
    }

    protected static String getMuk() {
        String imei = Tools.getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        String mukValue = "";
        try {
            // Encrypts the IMEI with AESEncry and then URL-encodes it. An empty IMEI, an empty
            // result or any exception leaves muk as "".
            String encrypted = AESEncry.encryptAES(imei, "AES_KEY_16_BYTES");
            if (!TextUtils.isEmpty(encrypted)) {
                mukValue = URLEncoder.encode(encrypted, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mukValue;
    }

    public static String getXClient() {

        String sSystemSV = "";
        try {
            sSystemSV = URLEncoder.encode(Tools.getSystemVersion(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String sPhoneModel = "";
        try {
            sPhoneModel = URLEncoder.encode(Tools.getPhoneModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sScreenSize = Tools.getScreenWidth() + "*" + Tools.getScreenHeight();
        String sVname = BKAppConstant.getRequestVersion();
        String oaid = "";
        String imei = "";
        String androidSDKVersion = Build.VERSION.SDK_INT + "";
        return "sv=" + sSystemSV + ";pm=" + sPhoneModel + ";" + "ss=" + sScreenSize + ";"
                + "version=" + sVname + ";oaid=" + oaid + ";ddid=" + imei
                + ";" + "signVersion=" + BKAppConstant.getSignVersion()
                 + ";androidosv=" + androidSDKVersion + ";os=" + 0
                + ";muk=" + getMuk()
                + ";duk=" + getDuk()
                + ";";
    }

    /**
     * This is static, so one value applies to all requests, and getHeaders adds the header only
     * when it is non-empty.
     */
    public static String sClientIp;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("COOKIE", getCookie());
        headers.put("X-Client", getXClient());
        if (!TextUtils.isEmpty(sClientIp)) {
            headers.put("client-ip", sClientIp);
        }
        return headers;
    }

    @Override
    protected Object onParserTask(String s) {
        // Both branches delegate to the parent parser, so the response headers do not change the
        // result.
        Map<String, List<String>> headers = getResponseHeaders();
        if (headers != null && headers.size() != 0) {
            return super.onParserTask(s);
        } else {
            return super.onParserTask(s);
        }
    }

    @Override
    protected void finishTask(Object o) {
        // 会话类响应不结束任务
        if (responseCode != IS_SESSION) {
            super.finishTask(o);
        }
    }
}
