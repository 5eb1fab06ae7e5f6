/*
 * Returns one shared DecimalFormat that each call resets to the requested pattern with floor
 * rounding; e.g. pattern "0.00" formats 1.239 as "1.23".
 */
package com.garvolio.infrastructure.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class NumberFormatter {
    private static DecimalFormat sDecimalFormat = null;

    public static DecimalFormat getPatternFormat(final String pattern) {
        if (sDecimalFormat == null) {
            sDecimalFormat = new DecimalFormat();
        }
        sDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
        sDecimalFormat.applyPattern(pattern);
        return sDecimalFormat;
    }

}
