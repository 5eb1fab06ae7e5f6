// Stand-in for com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable of
// com.facebook.fresco:animated-base-support:0.12.0 (not served): only the private loop count field
// that ImageLoader sets by reflection.
package com.facebook.imagepipeline.animated.base;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AbstractAnimatedDrawable extends Drawable implements Animatable {
    private int mLoopCount;
}
