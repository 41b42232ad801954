package com.caltador.document.signature.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceUtils {

    /**
     * Price per day, rounded half up to scale decimals: 68 over 365 days at scale 2 is "0.19".
     */
    public static String dailyPrice(double price, double days, int scale) {
        // valueOf keeps the double's short decimal form. A days value of 0 throws
        // ArithmeticException.
        return BigDecimal.valueOf(price).divide(BigDecimal.valueOf(days), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
