package com.garvolio.infrastructure.util;

public final class ColorUtil {

    /**
     * Returns a color value with the specified alpha value.
     * Only the lowest 256 levels of alpha are supported.
     *
     * @param baseColor The base color.
     * @param alpha The alpha value between 0.0f and 1.0f.
     */
    public static int withAlpha(int baseColor, float alpha) {
        if (alpha < 0 || alpha > 1) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        int alphaInt = (int) (255f * alpha);
        return (baseColor & 0xffffff) | (alphaInt << 24);
    }

    public static int applyAlpha(int baseColor, float alpha) {
        return withAlpha(baseColor, alpha);
    }
}
