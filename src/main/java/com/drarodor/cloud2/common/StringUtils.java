package com.drarodor.cloud2.common;

import java.text.DecimalFormat;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean hasText(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * Two decimals, for example 12.5 gives "12.50".
     */
    public static String formatPrice(double price) {
        return new DecimalFormat("0.00").format(price);
    }
}
