// Stand-in for Huawei's HMS Agent (not on Maven Central): no HMS here, so connecting and push calls answer "HMS not available".
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {

    /** The answer every call gets here: no HMS on this device. */
    private static final int NO_HMS = -1005;

    public static boolean init(Application app) {
        return false;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(NO_HMS);
    }

    public static class Push {

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(NO_HMS);
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            handler.onResult(NO_HMS);
        }
    }
}
