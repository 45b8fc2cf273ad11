package com.welvodor.ibreader.luckyprizesdk.lwbyADN.mad;

import com.bytedance.msdk.api.TTVideoOption;

/**
 * Video options for GroMore native ads.
 */
public class VideoOptionUtil {

    public static TTVideoOption getTTVideoOption() {
        return new TTVideoOption.Builder().build();
    }
}
