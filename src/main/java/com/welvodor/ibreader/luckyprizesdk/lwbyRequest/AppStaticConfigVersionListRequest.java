/*
 * Fetches the config version list for this app's platform from the static-config host and maps the
 * reply onto AppStaticVersionModel. The constructor sends the POST right away, with platformId
 * read from the LuckyPrizeAdManager singleton. Outcomes reach the listener's success or fail.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyRequest;

import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKAppConstant;
import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKRequestBase;
import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeAdManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AppStaticVersionModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.overseas.ad.util.ToolsGsonCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppStaticConfigVersionListRequest extends BKRequestBase {

    public AppStaticConfigVersionListRequest(RequestListener listener) {
        super(null, listener);
        String aUrl = BKAppConstant.getAppStaticApiHost() + "/conf_api/conf/getConfigVersionList";
        Map<String, String> params = new HashMap<>();
        params.put("platformId", String.valueOf(LuckyPrizeAdManager.getInstance().getPlatformId()));
        onStartTaskPost(aUrl, params, "");
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserData(JSONObject data_json) {
        // A null body yields a null result instead of throwing, so the parsed result can be null.
        if (data_json == null) {
            return null;
        }
        return ToolsGsonCommon.GsonToBean(data_json.toString(), AppStaticVersionModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        // Unlike AdConfigRequest, code 100 is delivered to success here, and every code returns
        // true whether or not a listener exists.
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
