package com.garvolio.oops;

import android.content.Context;

import com.facebook.b.b.c;
import com.facebook.imagepipeline.b.q;
import com.facebook.imagepipeline.d.h;

public final class FrescoInitializer {

    public static final class ImageConfig {

        public static final int maxMemory = (int) Runtime.getRuntime().maxMemory();

        public static final int cacheSize = maxMemory / 15;
    }

    private static h imagePipeline;

    public static h getImagePipeline(Context context) {
        if (imagePipeline == null) {
            final h.a_2 builder = h.a(context);
            // MEMORY CACHE
            final q poolParams = new q(
                    Math.max(5242880, ImageConfig.cacheSize), Integer.MAX_VALUE,
                    Math.max(5242880, ImageConfig.cacheSize), Integer.MAX_VALUE
            );

            builder.a(new com.facebook.common.d.h() {
                @Override
                public Object a() {
                    return poolParams;
                }
            })
                    // DISK CACHE
                    .a(c.a(context).a(context.getApplicationContext().getCacheDir()).a("imagepipeline_cache").a().b());

            imagePipeline = builder.b();
        }
        return imagePipeline;
    }
}
