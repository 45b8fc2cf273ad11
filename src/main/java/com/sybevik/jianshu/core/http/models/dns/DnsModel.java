/*
 * Serializable holder for a DNS id and key, set together by the constructor and changeable one at
 * a time through setters.
 */
package com.sybevik.jianshu.core.http.models.dns;

import java.io.Serializable;

public class DnsModel implements Serializable {
    private String dnsId;
    private String dsnKey;

    /**
     * Neither argument is checked, so either may be null.
     */
    public DnsModel(String dnsId, String dsnKey) {
        this.dnsId = dnsId;
        this.dsnKey = dsnKey;
    }

    public String getDnsId() {
        return dnsId;
    }

    public String getDsnKey() {
        return dsnKey;
    }

    public void setDnsId(String dnsId) {
        this.dnsId = dnsId;
    }

    public void setDsnKey(String dsnKey) {
        this.dsnKey = dsnKey;
    }
}
