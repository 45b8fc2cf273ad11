/*
 * Receives push service broadcasts and acts on the action code in their extras: for a client id it
 * logs the id and registers it, and for a message it decodes the byte payload to a string,
 * optionally reports it to a debug URL, then hands it on for handling.
 */
package com.sybevik.jianshu.ui.receiver.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.util.i;
import com.sybevik.jianshu.debug.b.a_2;
import com.sybevik.jianshu.ui.receiver.b_2;
import com.sybevik.jianshu.ui.receiver.c_2;
import com.sybevik.jianshu.util.ab;
import com.sybevik.jianshu.util.s;

public class GeTuiPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        b_2.a(b);

        // 10002: client id assigned, 10001: pass-through message payload
        switch (b.getInt("action")) {
            case 10002:
                String cid = b.getString("clientid");
                s.b(this, "get ClientID = " + cid);
                c_2.a(cid, c_2.a_2.getui.name(), context);
                break;

            case 10001:
                byte[] payload = b.getByteArray("payload");
                if (payload != null) {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    String pushJson = new String(payload);

                    // Reporting only happens when this check passes; the dispatch below runs
                    // either way.
                    if (s.a()) {
                        String url = ab.d(context);
                        a_2 requestGeTuiInfo = new a_2(url, pushJson);
                        i.a().a(requestGeTuiInfo);
                    }

                    b_2.a(context, pushJson);
                }
                break;
            default:
                break;
        }
    }

}
