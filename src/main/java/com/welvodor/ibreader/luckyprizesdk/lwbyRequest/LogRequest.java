/*
 * Sends a JSON log body to the log host in a blocking call, attaching cookie and client headers.
 * The constructor passes no listener, so callers read the outcome from the boolean that
 * executeLogReport returns rather than from callbacks. The response body is never parsed into a
 * model.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyRequest;

import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKAppConstant;
import com.welvodor.ibreader.luckyprizesdk.lwbyExternal.BKRequestBase;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogRequest extends BKRequestBase {
    /**
     * Shared placeholder returned as the parsed result for every response, whatever the JSON
     * holds.
     */
    private static final Object EMPTY_OBJECT = new Object();

    public LogRequest() {
        super(null, null);
    }

    public boolean executeLogReport(String logBodyJson) {
        // The log host itself is the target URL, with no path appended.
        String url = BKAppConstant.getLogApiHost();
        return onStartTaskPostLogBySync(url, logBodyJson);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> heads = new HashMap<>();
        heads.put("COOKIE", getCookie());
        heads.put("X-Client", getXClient());
        return heads;
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserData(JSONObject data_json) {
        return EMPTY_OBJECT;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        // With the null listener from the constructor, both branches fall through to return false.
        if (code == 100) {
            if (listener != null) {
                listener.success(result);
                return true;
            }
        } else {
            if (listener != null) {
                listener.fail(message);
                return true;
            }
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
