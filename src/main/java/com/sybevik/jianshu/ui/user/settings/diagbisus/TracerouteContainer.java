package com.sybevik.jianshu.ui.user.settings.diagbisus;

/**
 * 路由追踪的一跳：主机名、IP、耗时（毫秒）和是否有应答
 */
public class TracerouteContainer {

    private String hostname;
    private final String ip;
    private final float ms;
    private final boolean isSuccessful;

    public TracerouteContainer(String hostname, String ip, float ms, boolean isSuccessful) {
        this.hostname = hostname;
        this.ip = ip;
        this.ms = ms;
        this.isSuccessful = isSuccessful;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return isSuccessful ? hostname + " (" + ip + ")  " + ms + "ms\n" : "* * *\n";
    }
}
