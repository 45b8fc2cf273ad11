/*
 * Sets up Huawei push through the HMS agent. init starts the agent with the application, then asks
 * for a push token and turns normal-message reception off. connect binds the agent to an Activity.
 * Each request gets back only an integer result code, which its handler writes to the log and
 * nothing else.
 */
package com.sybevik.jianshu.ui.push.huawei;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HuaweiPushHelper {
    /**
     * Starts the agent first, because the token request and the normal-message switch both go
     * through it.
     */
    public static void init(Application app) {
        Log.e("JASON", "HuaweiPushManager init..");
        HMSAgent.init(app);
        requestToken();
        enableNormalMessages(false);
    }

    /**
     * The connect result code is only logged, and nothing here retries a failed connect.
     */
    public static void connect(Activity activity) {
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.e("JASON", "connect rst= " + rst);
            }
        });
    }

    public static void enableNormalMessages(boolean enable) {
        Log.e("JASON", "enableReceiveNormalMsg:begin");
        HMSAgent.Push.enableReceiveNormalMsg(enable, new EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rst) {
                Log.e("JASON", "enableReceiveNormalMsg:end code=" + rst);
            }
        });
    }


    /**
     * The handler gets only a status code; the token string itself is not passed to this callback.
     */
    public static void requestToken() {
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rstCode) {
                Log.e("JASON", "getToken resultCode=" + rstCode);
            }
        });
    }

}
