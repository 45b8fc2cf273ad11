/*
 * Requests a single config version from the static-config host's getConfigVersion endpoint and
 * maps the reply onto ConfigVersionInfoVO. The POST starts in the constructor. Code 100 goes to
 * the listener's success, while other codes and request failures go to fail.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyRequest;

import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKAppConstant;
import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKRequestBase;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.ConfigVersionInfoVO;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppstaticConfigVersionRequest extends BKRequestBase {

    public AppstaticConfigVersionRequest(String adPosList, RequestListener listener) {
        super(null, listener);
        String aUrl = BKAppConstant.getAppStaticApiHost() + "/api/other/getConfigVersion";
        Map<String, String> params = new HashMap<>();
        // Both module and platformId are sent as empty strings rather than real values.
        params.put("module", "");
        params.put("platformId", "");
        onStartTaskPost(aUrl, params, "");
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserData(JSONObject data_json) {
        // There is no null guard here, unlike the version list request, so data_json must be
        // non-null.
        return ToolsGsonCommon.GsonToBean(data_json.toString(), ConfigVersionInfoVO.class);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        // Every code returns true, with or without a listener.
        if (code == 100) {
            if (listener != null) {
                listener.success(result);
            }
        } else {
            if (listener != null) {
                listener.fail(message);
            }
        }
        return true;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (listener != null) {
            listener.fail(message);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(Object result) {
        if (listener != null) {
            listener.success(result);
        }
    }
}
