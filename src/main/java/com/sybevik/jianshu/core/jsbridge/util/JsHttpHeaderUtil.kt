/*
 * Builds the common request headers for bridge pages, as a map or as a JSON string. They carry
 * app, device, network and optional location values plus timestamp-bound MD5 digests. User fields
 * are added only when a user is logged in.
 */
package com.sybevik.jianshu.core.jsbridge.util

import com.sybevik.jianshu.core.nativelib.NativeLibrary
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.JshuLocationManager
import com.sybevik.jianshu.core.utils.TimeUtils2
import jianshu.foundation.util.DeviceInfoUtil
import jianshu.foundation.util.DeviceUuidFactory
import jianshu.foundation.util.Md5Util
import jianshu.foundation.util.NetworkUtil
import jianshu.foundation.util.URLEncoderUtil
import org.json.JSONObject
import java.util.HashMap

object JsHttpHeaderUtil {

    fun httpHeaders(): Map<String, String> {
        //公共参数
        val httpHeaders = HashMap<String, String>()

        // One timestamp is shared by X-Timestamp and both digests, so each digest pairs with the
        // timestamp sent alongside it.
        val timestamp = TimeUtils2.currentTimestamp()

        val auth1 = Md5Util.get32MD5(NativeLibrary.getAuthSalt() + timestamp)

        httpHeaders["X-Timestamp"] = timestamp
        httpHeaders["X-App-Name"] = URLEncoderUtil.utf8Encode(DeviceInfoUtil.getAppName())
        httpHeaders["X-Auth-1"] = auth1  //授权信息1
        httpHeaders["X-App-Version"] = URLEncoderUtil.utf8Encode(DeviceInfoUtil.getVersionName())
        httpHeaders["X-Device-Guid"] = URLEncoderUtil.utf8Encode(DeviceUuidFactory.getDeviceUID())
        httpHeaders["X-NETWORK"] = NetworkUtil.getNetworkTypeForDisplay().toString()

        val loc = JshuLocationManager.instance.latestLocation
        // Location headers appear only when a latest location exists, and a missing coordinate
        // becomes an empty string.
        if (loc != null) {
            httpHeaders["X-Lat"] = loc.latitude?.toString() ?: ""
            httpHeaders["X-Lon"] = loc.longitude?.toString() ?: ""
        }

        // With no current user the map is returned here, without X-Auth-2 or X-User-Id.
        val rb = UserManager.getInstance()
            .currentUser ?: return httpHeaders

        //授权信息2
        val auth2 = Md5Util.get32MD5(rb.mobile_token + timestamp)

        httpHeaders["X-Auth-2"] = auth2
        httpHeaders["X-User-Id"] = rb.id.toString()

        return httpHeaders
    }

    fun httpHeadersToJsonString(): String {
        val headers = httpHeaders()
        // Each header becomes a string property of one JSON object.
        return JSONObject(headers).toString()
    }
}
