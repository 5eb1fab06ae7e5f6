package com.garvolio.infrastructure.util;

public final class PromoGate {

    /** Whether today falls between 2016-08-15 and 2016-09-15 (inclusive). */
    public static boolean isPromoPeriod() {
        int today = DateUtils.getNowAsInt("yyyyMMdd");
        return today >= 20160815 && today <= 20160915;
    }

    /** Wraps the text in quotes and appends the share prompt. */
    public static String quoteWithMessage(String rawExcuse) {
        return "\"" + rawExcuse + "\"看看小伙伴这一年在偶扑为偶像做过什么？戳我戳我快戳我!";
    }
}
