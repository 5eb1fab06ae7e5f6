package com.garvolio.oops.group.pojo;

/**
 * 帖子标签
 *
 */
public class Ptag {
}
