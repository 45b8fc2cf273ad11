/*
 * Plain value holder for a module's version number and URL for each platform.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

/**
 * 配置版本信息
 *
 */
public class ConfigVersionInfoVO {
    public int platformId;
    public String module; //模块key
    public int version;
    public String url;

}
