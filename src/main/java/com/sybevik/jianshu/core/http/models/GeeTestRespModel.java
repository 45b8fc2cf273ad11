/*
 * Holds the gt value, the challenge string and an offline flag for a GeeTest verification, behind
 * plain getters and setters with no validation.
 */
package com.sybevik.jianshu.core.http.models;

public class GeeTestRespModel {
    private String gt;
    private String challenge;
    private boolean offline;

    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
