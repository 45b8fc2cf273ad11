package com.sybevik.jianshu.jspay.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 贝 amounts arrive in wei (1 贝 = 1e18 wei); these keep a fixed number of decimals.
 */
public class PriceUtils {

    public static String formatBeiKeep(String wei) {
        return formatBei(wei, 2);
    }

    public static String formatBeiKeep1(String wei) {
        return formatBei(wei, 1);
    }

    public static String formatBeiKeep2(String wei) {
        return formatBei(wei, 2);
    }

    public static String formatWeiLocalized(String wei) {
        return PriceFormatter.formatWeiLocalized(wei);
    }

    private static String formatBei(String wei, int scale) {
        if (TextUtils.isEmpty(wei)) {
            return null;
        }
        return new BigDecimal(wei).divide(new BigDecimal("1e18"), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
