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

}
