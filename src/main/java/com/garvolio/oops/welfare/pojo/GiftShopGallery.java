/*
 * One gift-shop row holding up to two entries; rightContent stays null for an odd final entry.
 */
package com.garvolio.oops.welfare.pojo;

/**
 * 礼物商店：数据
 */

public class GiftShopGallery {
    public WelfareNodePageContent leftContent;
    public WelfareNodePageContent rightContent;
}
