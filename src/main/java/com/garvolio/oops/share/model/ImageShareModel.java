/*
 * Holds the address of the single image to share.
 */
package com.garvolio.oops.share.model;

/**
 * 分享一张图片.
 */
public class ImageShareModel {
    public String imageUrl;
}
