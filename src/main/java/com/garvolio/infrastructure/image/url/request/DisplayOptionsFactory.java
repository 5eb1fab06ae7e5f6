package com.garvolio.infrastructure.image.url.request;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.garvolio.infrastructure.image.url.CircleBitmapDisplayer;
import com.garvolio.infrastructure.log.LogHub;
import com.e.a.b.a.d;
import com.e.a.b.c_2;

import java.lang.ref.WeakReference;

/**
 * Builds display options. Only the non-rounded ones are cached, keyed by size type and the
 * circular flag.
 */
public final class DisplayOptionsFactory {
    /**
     * Weak references let unused options be collected. A cleared entry is rebuilt on the next
     * request.
     */
    private static SparseArray<WeakReference<c_2>> optionsCache = new SparseArray<>();

    public static c_2 buildOptions(DisplayRequest builder, boolean circle) {
        // Non-circular options are cached under the size type with bit 16 set
        int sizeType = builder.sizeType | (circle ? 0 : 65536);
        Object[] logArgs = new Object[1];
        logArgs[0] = Integer.valueOf(builder.sizeType);
        LogHub.uprootAll();
        // Key example: size type 16 is keyed 16 when circular and 65552 otherwise.
        WeakReference<c_2> weakReference = optionsCache.get(sizeType);
        if (weakReference == null || weakReference.get() == null) {
            c_2.a_2 config = new c_2.a_2().c().d().a(Bitmap.Config.RGB_565);
            // The key leaves out placeholderRes. Options built for the first request under a key
            // are reused whatever placeholder later requests ask for.
            switch (builder.sizeType) {
                case 1:
                    config.b().b(d.e);
                    break;
                case 16:
                    config.b().b(d.e);
                    break;
                case 256:
                    config.a().b(d.f).a(new com.e.a.b.c.b_2(300));
                    break;
                case 4096:
                    config.b().b(d.f).a(new com.e.a.b.c.b_2(200));
                    break;
                default:
                    config.b().b(d.e).a(new com.e.a.b.c.b_2(200));
                    break;
            }
            if (circle) {
                config.a(new CircleBitmapDisplayer());
            }
            if (builder.placeholderRes > 0) {
                config.a(builder.placeholderRes);
            }
            c_2 e = config.e();
            optionsCache.put(sizeType, new WeakReference<>(e));
            LogHub.uprootAll();
            return e;
        }
        LogHub.uprootAll();
        return weakReference.get();
    }

    /**
     * Never cached. Each call builds a new instance for the request's radius and placeholder.
     */
    public static c_2 buildRoundedOptions(DisplayRequest builder) {
        int radius = builder.cornerRadius;
        c_2.a_2 config = new c_2.a_2().c().b().d().a(Bitmap.Config.RGB_565).b(d.e).a(new com.e.a.b.c.c(radius));
        if (builder.placeholderRes > 0) {
            config.a(builder.placeholderRes);
        }
        return config.e();
    }
}
