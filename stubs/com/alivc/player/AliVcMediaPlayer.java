// Stand-in for the Aliyun (AliVc) video player SDK (no registry serves it): init does nothing; the app's videos play through jsvideo.NiceVideoPlayer.
package com.alivc.player;

import android.content.Context;

public class AliVcMediaPlayer {

    public static void init(Context context, String businessId) {
    }
}
