// Stand-in for HMS Agent's result callback (not on Maven Central).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {

    void onResult(int rst);
}
