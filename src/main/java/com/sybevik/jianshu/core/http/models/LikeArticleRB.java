/*
 * Result of liking an article: energy points spent and left, heat value, recovery time, a with_jsd
 * flag and an optional app ad.
 */
package com.sybevik.jianshu.core.http.models;

public class LikeArticleRB extends ResponseBean {

    public int expend_energy_point;
    public int remaining_energy_point;
    public String heat_value;
    public long recovery_time;
    public YuxiAdModel app_ads;
    public boolean with_jsd;


    /**
     * Falls back to an empty string when no ad is attached, so callers need no null check for the
     * key.
     */
    public String  getAppAdKey(){
        return app_ads == null ? "" : app_ads.getKey();
    }

    public int getExpend_energy_point() {
        return expend_energy_point;
    }

    public String getHeat_value() {
        return heat_value;
    }

    public long getRecovery_time() {
        return recovery_time;
    }

    public int getRemaining_energy_point() {
        return remaining_energy_point;
    }

    /**
     * True exactly when app_ads is non-null, the same test that getAppAdKey uses.
     */
    public boolean hasAppAds(){
        return app_ads == null ? false : true;
    }
    public boolean isWith_jsd() {
        return with_jsd;
    }

    public void setExpend_energy_point(int expend_energy_point) {
        this.expend_energy_point = expend_energy_point;
    }

    public void setHeat_value(String heat_value) {
        this.heat_value = heat_value;
    }

    public void setRecovery_time(long recovery_time) {
        this.recovery_time = recovery_time;
    }

    public void setRemaining_energy_point(int remaining_energy_point) {
        this.remaining_energy_point = remaining_energy_point;
    }

    public void setWith_jsd(boolean with_jsd) {
        this.with_jsd = with_jsd;
    }
}
