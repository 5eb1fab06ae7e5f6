/*
 * Splits a millisecond count into day, hour, minute and second parts; the base methods throw, and
 * each part is implemented only by the MILLISECONDS constant.
 */
package com.garvolio.oops.livehall;

public enum DurationParts {
    /**
     * 以毫秒计数
     */
    MILLISECONDS((byte) 0) {
        @Override
        public final long toSecondsPart(final long milliseconds) {
            // Example: 90061000 ms leaves 3661000, then 61000, then 1000 after the modulos, giving
            // 1 second; its other parts are 1 day, 1 hour and 1 minute. Negative input gives
            // negative parts, because Java's % keeps the dividend's sign.
            return milliseconds % 86400000L % 3600000L % 60000L / 1000L;
        }

        @Override
        public final long toMinutesPart(final long milliseconds) {
            return milliseconds % 86400000L % 3600000L / 60000L;
        }

        @Override
        public final long toHoursPart(final long milliseconds) {
            return milliseconds % 86400000L / 3600000L;
        }

        @Override
        public final long toDaysPart(final long milliseconds) {
            return milliseconds / 86400000L;
        }
    };

    DurationParts() {}

    /**
     * The marker byte is ignored.
     */
    DurationParts(byte marker) {
        this();
    }

    public long toSecondsPart(long milliseconds) {
        throw new AbstractMethodError();
    }

    public long toMinutesPart(long milliseconds) {
        throw new AbstractMethodError();
    }

    public long toHoursPart(long milliseconds) {
        throw new AbstractMethodError();
    }

    public long toDaysPart(long milliseconds) {
        throw new AbstractMethodError();
    }


}
