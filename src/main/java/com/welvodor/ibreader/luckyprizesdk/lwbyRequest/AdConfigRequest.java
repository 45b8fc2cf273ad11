/*
 * Builds POST requests for the ad info list endpoint on the API host and sends the parsed result
 * to a RequestListener. Each public constructor builds its own parameter map and starts the
 * request at once. The six-argument form can instead run synchronously and hand the result
 * straight to the listener's success. Responses are mapped onto AdConfigModel, and non-100 codes
 * and request failures go to the listener's fail.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyRequest;

import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKAppConstant;
import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKRequestBase;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdConfigRequest extends BKRequestBase {

    public AdConfigRequest(int supportAdverTiser, String adPosList, RequestListener listener) {
        super(null, listener);
        String aUrl = BKAppConstant.getApiHost() + "/api/ad/adInfoList";
        Map<String, String> params = new HashMap<>();
        params.put("supportAdvertiser", String.valueOf(supportAdverTiser));
        // An empty or null position list is left out of the parameters instead of being sent as an
        // empty value.
        if (!TextUtils.isEmpty(adPosList)) {
            params.put("adPosList", adPosList);
        }
        onStartTaskPost(aUrl, params, null);
    }

    public AdConfigRequest(String adPosList, RequestListener listener) {
        super(null, listener);
        String aUrl = BKAppConstant.getApiHost() + "/api/ad/adInfoList";
        Map<String, String> params = new HashMap<>();
        // Same request as the first constructor, but the advertiser value is fixed to 7151 rather
        // than passed in.
        params.put("supportAdvertiser", String.valueOf(7151));
        if (!TextUtils.isEmpty(adPosList)) {
            params.put("adPosList", adPosList);
        }
        onStartTaskPost(aUrl, params, null);
    }

    public AdConfigRequest(int supportAdvertiser, int adPos, int pageSize, boolean isFirst, RequestListener listener) {
        this(supportAdvertiser, adPos, pageSize, isFirst, listener, false);
    }

    /**
     * Calls only the base constructor, so no request is started and no parameters are built.
     */
    protected AdConfigRequest(RequestListener listener) {
        super(null, listener);
    }

    public AdConfigRequest(int supportAdvertiser, int adPos, int pageSize, boolean isFirst, RequestListener listener,
                              boolean isSync) {
        super(null, listener);
        String aUrl = BKAppConstant.getApiHost() + "/api/ad/adInfoList";
        Map<String, String> params = new HashMap<>();
        params.put("supportAdvertiser", String.valueOf(supportAdvertiser));
        params.put("adPos", String.valueOf(adPos));
        // A page size of zero or less is omitted; for example 10 is sent as "10", while 0 leaves
        // the key out.
        if (pageSize > 0) {
            params.put("pageSize", String.valueOf(pageSize));
        }
        // Sent as a flag string, so true becomes "1" and false becomes "0".
        params.put("isFirst", isFirst ? "1" : "0");
        if (isSync) {
            // The listener is called directly here without a null check, so it must be non-null
            // when isSync is true; it receives whatever the blocking call returns.
            listener.success(onStartTaskPostBySync(aUrl, params));
        } else {
            onStartTaskPost(aUrl, params, null);
        }
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserData(JSONObject data_json) {
        return ToolsGsonCommon.GsonToBean(data_json.toString(), AdConfigModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        // Code 100 returns false without touching the listener; any other code reports the message
        // through fail and returns true, or returns false when there is no listener.
        if (code == 100) {
            return false;
        }
        if (listener != null) {
            listener.fail(message);
            return true;
        }
        return false;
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
