package com.obrovan.jshulib.pay;

import java.util.Locale;

/**
 * Prices of the pay dialogs: amounts come in fen (1/100 yuan) and show as "￥1.99".
 */
public class PriceUtil {

    public static String formatPrice(long fen) {
        return String.format(Locale.US, "￥%.2f", fen / 100.0);
    }

    /** The name of paying from the account balance. */
    public static String getBalancePayName() {
        return "Haruki余额";
    }
}
