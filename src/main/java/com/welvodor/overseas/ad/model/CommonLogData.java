/*
 * Holds shared event-tracking fields and persists them with Java serialization through
 * SerializableManager, in one fixed file under the SDK's application context. readCache restores a
 * saved copy but zeroes serverTime, so a cached server clock is never reused.
 */
package com.welvodor.overseas.ad.model;

import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.SerializableManager;
import com.welvodor.overseas.AdSdkInitializer;

import java.io.Serializable;
import java.util.Map;

/**
 * 公共的打点数据
 */
public class CommonLogData implements Serializable {

    /**
     * readCache and saveToCache share this name; renaming it means data saved under the old name
     * is no longer read.
     */
    private static final String CACHE_FILE_NAME = "bk_common_log_data.data";

    //上来源渠道媒体
    public String fromChannelMedia;
    //上来源渠道名称
    public String fromChannelName;

    /**
     * 来源渠道-代理商
     */
    public String fromChannelProxyName;
    /**
     * 展示过新人两重礼
     */
    public int haveDisplayedNormalPrize;
    /**
     * 是否新用户
     */
    public int newUser;
    /**
     * 是否是风险用户
     */
    public int isUserRisk;

    /**
     * 服务器时间
     */
    public long serverTime;

    /**
     * 注册时间
     */
    public long registryTime;


    /**
     * 用户id
     */
    public String userId;

    /**
     * 广告开关状态
     */
    public int adTotalSwitch = 1;

    /**
     * Written out with the other fields by saveToCache, so every value placed in this map has to
     * be Serializable for Java serialization to store it.
     */
    public Map<String, Object> eventProperties;

    @Nullable
    public static CommonLogData readCache() {
        CommonLogData commonLogData = (CommonLogData) SerializableManager.readSerializable(AdSdkInitializer.getInstance().getApplication(), CACHE_FILE_NAME);

        if (commonLogData != null) {
            commonLogData.serverTime = 0; //读取缓存后服务器时间重置为0
        }
        return commonLogData;
    }

    public void saveToCache() {
        SerializableManager.saveSerializable(AdSdkInitializer.getInstance().getApplication(), this, CACHE_FILE_NAME);
    }
}
