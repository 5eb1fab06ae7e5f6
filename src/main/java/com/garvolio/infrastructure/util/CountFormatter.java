package com.garvolio.infrastructure.util;

public final class CountFormatter {

    /**
     * Formats a count; values of ten thousand or more become e.g. "2W+".
     */
    public static StringBuffer formatCount(int count) {
        StringBuffer format;
        if (count < 0) {
            format = new StringBuffer(String.valueOf(count));
        } else {
            int wan = count / 10000;// wan
            if (wan <= 0) {
                format = new StringBuffer(count % 10000 + "");
            } else {
                format = new StringBuffer(wan + "").append("W+");
            }
        }
        return format;
    }

    /**
     * Formats a number as hours or amounts are shown: whole values without ".0", e.g. "10", and
     * others with their fraction, e.g. "9.9" or "0.5".
     */
    public static String formatNumber(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

}
