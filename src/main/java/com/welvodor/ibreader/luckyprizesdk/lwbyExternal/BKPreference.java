/*
 * Defines preference keys, on top of ToolsPreferences, for the current red packet screen index and
 * for the stored static config file name and version.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyExternal;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.ToolsPreferences;

public class BKPreference extends ToolsPreferences {

    public static final String KEY_CURRENT_RED_PACKET_SCREEN_INDEX = "KEY_CURRENT_RED_PACKET_SCREEN_INDEX";
    public static final String LUCKY_PRIZE_APP_STATIC_CONFIG_FILENAME = "LUCKY_PRIZE_APP_STATIC_CONFIG_FILENAME";
    public static final String LUCKY_PRIZE_APP_STATIC_CONFIG_VERSION = "LUCKY_PRIZE_APP_STATIC_CONFIG_VERSION";
}
