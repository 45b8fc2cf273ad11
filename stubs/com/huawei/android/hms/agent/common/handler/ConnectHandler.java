// Stand-in for HMS Agent's result callback (not on Maven Central).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
