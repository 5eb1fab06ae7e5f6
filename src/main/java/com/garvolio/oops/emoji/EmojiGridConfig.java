package com.garvolio.oops.emoji;

/**
 * 表情面板外观参数配置
 */
public final class EmojiGridConfig {
  /**
   * 每页表情个数
   */
  public static int emojiPerPage = 21;
  /**
   * 每页表情列数
   */
  public static int pageColumns  = 8;
}
