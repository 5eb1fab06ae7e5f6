/*
 * Holds the public, mutable parameters of one image request, which ImageDisplayHelper and
 * DisplayOptionsFactory read. The constructors that take a URL derive width and height from type
 * and sizeType. The no-argument constructor leaves every field except cornerRadius at its default.
 * reset reuses an instance for an explicitly sized request.
 */
package com.garvolio.infrastructure.image.url.request;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.oops.R;

public final class DisplayRequest {
    public boolean circular;
    public int cornerRadius;
    public int height;
    public BitmapLoadListener listener;
    public int placeholderRes;
    public int sizeType;
    public int type;
    public String url;
    public int width;

    public DisplayRequest() {
        this.cornerRadius = 0;
    }

    public DisplayRequest(String url, int type, int sizeType) {
        this.cornerRadius = 0;
        this.url = url;
        this.type = type;
        this.sizeType = sizeType;
        applySizeDefaults();
    }

    /**
     * Type 0 with size type 16 gives a width and height of -1, so buildThumbnailUrl skips
     * resizing.
     */
    public DisplayRequest(String url) {
        this.cornerRadius = 0;
        this.url = url;
        this.type = 0;
        this.sizeType = 16;
        applySizeDefaults();
    }

    /**
     * Only URL, size and size type change; circular, cornerRadius, placeholderRes, listener and
     * type keep their earlier values.
     */
    public final void reset(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.sizeType = 4096;
    }

    // Type 1 takes the user icon size for the size type, everything else stays unsized
    private void applySizeDefaults() {
        // Type 0 sets -1 explicitly. Any type other than 0 or 1 leaves the sizes at 0, which
        // buildThumbnailUrl also treats as unsized.
        switch (this.type) {
            case 0:
                this.height = -1;
                this.width = -1;
                return;
            case 1:
                int resolveDimen;
                switch (this.sizeType) {
                    case 1:
                        resolveDimen = resolveDimen(R.dimen.user_icon_S);
                        this.height = resolveDimen;
                        this.width = resolveDimen;
                        return;
                    case 16:
                        resolveDimen = resolveDimen(R.dimen.user_icon_M);
                        this.height = resolveDimen;
                        this.width = resolveDimen;
                        return;
                    case 256:
                        resolveDimen = resolveDimen(R.dimen.user_icon_L);
                        this.height = resolveDimen;
                        this.width = resolveDimen;
                        return;
                    default:
                        this.height = -1;
                        this.width = -1;
                        return;
                }
            default:
                return;
        }
    }

    /**
     * getDimensionPixelOffset truncates the dimension to whole pixels.
     */
    private static int resolveDimen(int id) {
        return AppRuntime.getAppContext().getResources().getDimensionPixelOffset(id);
    }
}
