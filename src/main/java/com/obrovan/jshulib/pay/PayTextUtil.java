package com.obrovan.jshulib.pay;

public class PayTextUtil {

    public static String formatPrice(long fen) {
        return PriceUtil.formatPrice(fen);
    }

    public static String getBalanceLabel() {
        return PriceUtil.getBalancePayName();
    }
}
