/*
 * Holds the list of config version records and a refresh time as an int, with plain accessors that
 * store and return the given values unchanged.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

import java.util.List;

public class AppStaticVersionModel {
    private List<ConfigVersionInfoVO> configVersionInfoList;
    private int refreshTime;

    public List<ConfigVersionInfoVO> getConfigVersionInfoList() {
        return configVersionInfoList;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setConfigVersionInfoList(List<ConfigVersionInfoVO> configVersionInfoList) {
        this.configVersionInfoList = configVersionInfoList;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }
}
