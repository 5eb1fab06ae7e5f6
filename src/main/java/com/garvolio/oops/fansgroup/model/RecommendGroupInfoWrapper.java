/*
 * Pairs a recommended group with a bitmap and a drawable that are kept alongside it.
 */
package com.garvolio.oops.fansgroup.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RecommendGroupInfoWrapper {
    public RecommendGroupInfo recommendGroupInfo;
    public Bitmap animBitmap;
    public Drawable groupTypeDrawable;
}
