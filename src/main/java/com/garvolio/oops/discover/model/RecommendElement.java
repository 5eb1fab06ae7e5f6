/*
 * Generic recommendation entry made of a type tag string and a payload in find, whose class each
 * subclass fixes. The TYPE_ constants are the tag values passed to validType.
 */
package com.garvolio.oops.discover.model;

import com.garvolio.infrastructure.util.StringUtils;

public class RecommendElement<T> {
    /**
     * 话题
     */
    public static final String TYPE_TOPIC = "topic";

    public static final String TYPE_USUAL = "usual";

    /**
     * 海报
     */
    public static final String TYPE_POSTER = "poster";

    public static final String TYPE_HEADLINE = "hao";

    /**
     * 专访
     */
    public static final String TYPE_INTERVIEW = "interview";

    public static final String TYPE_TICKETING = "goupiao";

    public static final String TYPE_SHAKE = "woshouhui";

    /**
     * 投票
     */
    public static final String TYPE_VOTE = "toupiao";

    /**
     * 抽奖
     */
    public static final String TYPE_LOTTERY = "choujiang";

    /**
     * 周边
     */
    public static final String TYPE_PERIPHERY = "zhoubian";

    /**
     * 秒抢
     */
    public static final String TYPE_VIE = "miaoqiang";

    public static final String TYPE_RAISE = "raise";

    /**
     * 团购
     */
    public static final String TYPE_PURCHASE = "tuangou";

    public String type;
    public T find;

    /**
     * validType builds on this check, so an element that has a type but no payload never matches
     * any tag.
     */
    public boolean isValidElement() {
        return StringUtils.isNotEmpty(type) && find != null;
    }

    /**
     * The match is exact and case-sensitive: type "poster" with a non-null find passes
     * validType(TYPE_POSTER), while "Poster" fails.
     */
    public boolean validType(String purposeType) {
        return isValidElement() && type.equals(purposeType);
    }
}
