// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 3.x; Maven Central serves only the 11.x SDK, whose classes differ). No Weibo app is installed here:
// the API reports it missing, sends nothing, and an intent never carries a Weibo answer.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override public boolean registerApp() {
                return false;
            }

            @Override public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
