/*
 * Converts integer amounts in cents, thousandths and 1e-18 units into decimal strings for display,
 * and converts a count back into a 1e-18 string. The BigDecimal methods divide exactly, round
 * HALF_UP to a fixed scale, then strip trailing zeros. toPlainString keeps the result out of
 * exponent notation. The helpers that take a string return an empty string for null or empty
 * input.
 */
package com.sybevik.jianshu.jspay.util;

import android.text.TextUtils;

import com.sybevik.jianshu.jspay.manager.BalanceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import jianshu.foundation.util.ParseUtil;

public class PriceFormatter {


    public static String formatNullableCents(Long cents) {
        return String.format("", cents != null ? String.format("", cents * 1.0f / 100) : "");
    }

    public static String formatMilliUnits(long milliUnits) {

        // The value is rounded to two decimals, so 1234 gives 1.23 and 1235 gives 1.24.
        BigDecimal decimal = new BigDecimal(milliUnits).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP);
        // 300 => 0.30, 350 => 0.35
        String result = decimal.stripTrailingZeros().toPlainString();
        return result;
    }

    public static String formatCents(long cents) {
        return String.format("", cents * 1.0f / 100);
    }

    public static String formatYuan(long yuan) {
        return String.format("", yuan * 1.0f / 100);
    }

    public static String formatWei(String wei) {
        if (TextUtils.isEmpty(wei)) {
            return "";
        }
        // An exact division by 10^18 rounded to two places, e.g. "1005000000000000000" gives
        // 1.005, which rounds to 1.01. Text that is not a number throws NumberFormatException.
        BigDecimal decimal = new BigDecimal(wei).divide(new BigDecimal(1e18), 2, RoundingMode.HALF_UP);
        return decimal.stripTrailingZeros().toPlainString();
    }

    public static String formatJshuBalance() {
        Long balance = BalanceManager.Companion.getInstance().getJshuBalance();
        return String.format("", balance != null ? String.format("", balance * 1.0f / 100) : "");
    }

    public static String formatWeiLocalized(String wei) {
        if (TextUtils.isEmpty(wei)) {
            return "";
        }
        // The value goes through a double before dividing, so digits beyond double precision are
        // lost, unlike formatWei.
        BigDecimal decimal = new BigDecimal(wei);
        return String.format(Locale.getDefault(), "", decimal.doubleValue() / 1e18);
    }

    public static String formatWeiGrouped(String wei) {
        if (TextUtils.isEmpty(wei)) {
            return "";
        }
        BigDecimal decimal = new BigDecimal(wei);
        // Same double conversion as formatWeiLocalized; the string form comes from
        // ParseUtil.doubleToString.
        return ParseUtil.doubleToString(decimal.doubleValue() / 1e18);
    }

    public static String toWeiString(long peanutNum) {
        BigDecimal decimal = new BigDecimal(peanutNum);
        // Each unit becomes 10^15 units of 1e-18, e.g. 3 gives "3000000000000000000".
        decimal = decimal.multiply(new BigDecimal(1e15));
        return decimal.stripTrailingZeros().toPlainString();
    }

    public static String formatThreeDecimals(Double d) {
        if (d == null) {
            return "";
        }
        BigDecimal decimal = new BigDecimal(d);
        // Rounds the exact binary value of the double to three places, e.g. 1.23456 gives 1.235
        // and 2.5 gives 2.5 after stripping.
        decimal = decimal.setScale(3, RoundingMode.HALF_UP);
        return decimal.stripTrailingZeros().toPlainString();
    }

    /** A Jianshu-bean amount given in units of 1e-18, to at most two decimals: "3500000000000000000" => 3.5. */
    public static String formatJsbPrice(String jsbAmount18) {
        return formatWei(jsbAmount18);
    }

    /** As formatJsbPrice, without a minus sign. */
    public static String formatJsbNoSignPrice(String jsbAmount18) {
        if (TextUtils.isEmpty(jsbAmount18)) {
            return "";
        }
        // abs drops the sign before the shared formatting, e.g. "-2500000000000000000" gives 2.5.
        return formatWei(new BigDecimal(jsbAmount18).abs().toPlainString());
    }
}
