package com.garvolio.oops.postandnews.pojo;

/**
 * 排序类型
 */

public enum SequenceType {
    /**
     * 正序
     */
    POSITIVE,
    /**
     * 逆序
     */
    REVERSE
}
