package com.obrovan.jshulib.pay;

public class PriceFormatter {

    public static String format(long fen) {
        return PriceUtil.formatPrice(fen);
    }
}
