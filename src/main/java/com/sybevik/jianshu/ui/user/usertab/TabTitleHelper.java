/*
 * Formats a count title from the title_count_info resource, taking the count from an intent's
 * KEY_INDEX extra or from a given total; a zero or negative count gives an empty string.
 */
package com.sybevik.jianshu.ui.user.usertab;

import android.content.Context;
import android.content.Intent;

import com.sybevik.jianshu.jsuser.R;

public class TabTitleHelper {
    public static String getTitleFromIntent(Context context, Intent data) {
        // Stays empty for a null intent or context, and when the extra is absent (it defaults to
        // 0).
        String title = "";
        if (data != null && context != null) {
            int count = data.getIntExtra("KEY_INDEX", 0);
            if (count > 0) {
                title = context.getString(R.string.title_count_info, count);
            }
        }
        return title;
    }

    /**
     * Here context is used without a null check, but only when totalCount is positive.
     */
    public static String getTitleForCount(Context context, int totalCount) {
        return totalCount > 0 ? context.getString(R.string.title_count_info, totalCount) : "";
    }
}
