/*
 * Festival calendar that picks the tab-bar theme. Each constant carries a display label, an
 * inclusive yyyyMMdd start and end date, and a factory for its theme. The static block indexes the
 * constants by start date in a SparseArray, which keeps its keys sorted. getCurrentTheme walks
 * that index in ascending start order and returns a new theme from the first festival whose range
 * contains today, or a DefaultTheme when none does.
 */
package com.garvolio.oops.theme;

import android.util.SparseArray;

import com.garvolio.infrastructure.util.DateUtils;

public enum FestivalType {

    /**
     * 周年庆
     * */
    Anniversary("周年庆") {
        @Override
        final TabBarTheme createTheme() {
            return new AnniversaryTheme();
        }

        @Override
        final int getStartDate() {
            return 20160815;
        }

        @Override
        final int getEndDate() {
            return 20160915;
        }
    },

    /**
     * 万圣节
     * */
    Halloween("万圣节") {
        @Override
        final TabBarTheme createTheme() {
            return new HalloweenTheme();
        }

        @Override
        final int getStartDate() {
            return 20161029;
        }

        @Override
        final int getEndDate() {
            return 20161101;
        }
    };

    /**
     * Two festivals with the same start date would leave only the later one here, because put
     * replaces the value of an existing key.
     */
    private static final SparseArray<FestivalType> themesByStart = new SparseArray<>(); // 按开始日期查找主题

    static {
        // 创建查找索引
        for (FestivalType theme : values()) {
            themesByStart.put(theme.getStartDate(), theme);
        }
    }

    /**
     * 获取当前的主题
     */
    public static TabBarTheme getCurrentTheme() {
        int length = themesByStart.size();
        for (int idx = 0; idx < length; idx++) {
            FestivalType festivalType = themesByStart.valueAt(idx);

            int startDate = festivalType.getStartDate();
            int endDate = festivalType.getEndDate();
            int today = DateUtils.getNowAsInt("yyyyMMdd");
            // Dates compare as plain integers because yyyyMMdd values grow with time. For example,
            // 20161030 lies between 20161029 and 20161101, so Halloween is chosen. 20160916
            // matches no range and falls through to the default.
            boolean isActive = (today >= startDate && today <= endDate);

            if (isActive) {
                return festivalType.createTheme();
            }
        }
        return new DefaultTheme();
    }

    private final String label;

    private FestivalType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Returns the label rather than the constant name, so valueOf lookups need name() instead
        // of toString().
        return label;
    }

    /**
     * 创建该节日对应的主题对象
     */
    abstract TabBarTheme createTheme();

    /**
     * 获取该节日的开始日期，形式为yyyyMMdd，例如2015年1月31日返回20150131
     */
    abstract int getStartDate();

    /**
     * 获取该节日的结束日期，形式为yyyyMMdd，例如2015年1月31日返回20150131
     */
    abstract int getEndDate();
}
