/*
 * Adds the app's distribution channel to a login request's parameter map under the key
 * package_source.
 */
package com.obrovan.wireless.login.source;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import jianshu.foundation.util.ChannelUtil;

public class PackageSourceHelper {

    /*
     * 给用户登录请求增加渠道包来源 <br/>
     * 增加的字段名为：package_source <br/>
     * param 需要加入字段的参数。既get请求中的params/post请求中的body
     */
    public static void addPackageSource(Context context, Map<String, String> param) {
        // A null map or context makes the call a no-op; the context is otherwise unused.
        if (context == null || param == null) {
            return;
        }
        String source = ChannelUtil.getChannel();
        // With no channel the key is left out, and any value already in the map stays.
        if (!TextUtils.isEmpty(source)) {
            param.put("package_source", source);
        }
    }
}
