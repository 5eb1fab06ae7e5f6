/*
 * Builds one Fresco ImagePipelineConfig on the first call and returns the same instance after
 * that. It sets a bitmap memory cache sized from the heap and a disk cache in the app cache
 * directory.
 */
package com.garvolio.oops;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class FrescoInitializer {

    public static final class ImageConfig {

        public static final int maxMemory = (int) Runtime.getRuntime().maxMemory();

        /**
         * With a 256 MiB heap, 268435456 / 15 gives 17895697 bytes.
         */
        public static final int cacheSize = maxMemory / 15;
    }

    private static ImagePipelineConfig imagePipeline;

    public static ImagePipelineConfig getImagePipeline(Context context) {
        if (imagePipeline == null) {
            final ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
            // MEMORY CACHE
            final MemoryCacheParams poolParams = new MemoryCacheParams(
                    Math.max(5242880, ImageConfig.cacheSize), Integer.MAX_VALUE,
                    Math.max(5242880, ImageConfig.cacheSize), Integer.MAX_VALUE, Integer.MAX_VALUE
            );

            // The supplier returns the same fixed params each time, so the limits never change
            // after the first build.
            builder.setBitmapMemoryCacheParamsSupplier(new com.facebook.common.internal.Supplier<MemoryCacheParams>() {
                @Override
                public MemoryCacheParams get() {
                    return poolParams;
                }
            })
                    // DISK CACHE
                    .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getApplicationContext().getCacheDir()).setBaseDirectoryName("imagepipeline_cache").build());

            imagePipeline = builder.build();
        }
        return imagePipeline;
    }
}
