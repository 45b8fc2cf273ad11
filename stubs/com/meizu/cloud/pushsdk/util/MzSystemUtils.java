// Stand-in for the Meizu (Flyme) push SDK's device check (not on Maven Central): this is no Meizu device.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;

public class MzSystemUtils {

    public static boolean isMeizu(Context context) {
        return false;
    }
}
