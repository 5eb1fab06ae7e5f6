/*
 * Decodes, scales, masks, compresses and publishes Android bitmaps through static helpers that
 * share no state. The resource decoders open a raw resource stream and decode with RGB_565, or
 * ARGB_8888 for the poster mask. When DeviceUtils.isSdkAtLeast20() is false, they also mark the
 * result purgeable. decodeSampledResource reads only the bounds first, picks a sample size with
 * calculateSampleSize, and then reopens the stream for the real decode, while loadScaledDrawable
 * passes its decode to scaleBitmap. Many failures are caught, logged through LogHub and turned
 * into null or the unchanged input instead of being thrown.
 */
package com.garvolio.infrastructure.image;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    // Lowers the JPEG quality step by step until the output fits into maxKilobytes
    public static byte[] compressToJpeg(Bitmap bitmap, int maxKilobytes) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // The bitmap is recycled after compression, so callers must not draw or reuse it
        // afterwards; a null bitmap yields an empty array.
        if (bitmap != null) {
            // Quality runs 90, 86, 82 … 6, 2. If even 2 is too large, the quality-2 output is
            // returned.
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            // Size is measured in units of 1024 bytes: 150,000 bytes is about 146.5 KB, which
            // exceeds a limit of 100 and starts the loop.
            float kb = ((float) outStream.toByteArray().length) / 1024.0f;
            while (kb > ((float) maxKilobytes)) {
                quality -= 4;
                if (quality <= 0) {
                    break;
                }
                outStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                kb = ((float) outStream.toByteArray().length) / 1024.0f;
            }
            try {
                outStream.close();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outStream.toByteArray();
    }

    /**
     * Maps the EXIF orientation tag to degrees: 3 gives 180, 6 gives 90 and 8 gives 270. The
     * normal value 1, a missing tag (read as 1) and every other value give 0.
     */
    public static int readExifRotation(String imgPath) {
        int ret = 0;
        try {
            float radian;
            switch (new ExifInterface(imgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case 3:
                    radian = 180.0f;
                    break;
                case 6:
                    radian = 90.0f;
                    break;
                case 8:
                    radian = 270.0f;
                    break;
                default:
                    radian = 0.0f;
                    break;
            }
            return (int) radian;
        } catch (Exception e) {
            LogHub.enableTrees();
            return ret;
        }
    }

    /**
     * Returns a new ARGB_8888 copy with corners rounded by a fixed radius of 10 pixels. If
     * creating or drawing it throws, the original bitmap is returned as is; the input is never
     * recycled.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap) {
        Bitmap output = bitmap;
        try {
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-16777216);
            canvas.drawRoundRect(rectF, 10.0f, 10.0f, paint);
            // With SRC_IN the source is drawn only where the rounded rectangle already has alpha,
            // so the rectangle works as the mask and its own color never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            output = bitmap2;
        } catch (Exception e) {
            LogHub.enableTrees();
        }
        return output;
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at least the requested size.
     * Example: 4000x3000 with 1000x750 requested gives halves of 2000x1500. Both halves exceed the
     * request, so the size doubles to 2. Then 2000/2 = 1000 is not above 1000, so 2 is returned
     * and the decode is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Takes the rounded ratio of the shorter side to its limit, then raises it by one until the
     * pixel cap holds. A zero or negative limit, or an image already within both limits, returns
     * 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (maxHeight > 0 && maxWidth > 0 && (height > maxHeight || width > maxWidth)) {
            // Example: 4000x3000 with limits of 800x600. Height is the shorter side, so
            // round(3000/600) = 5, and 12,000,000 / 25 = 480,000 is within the cap of 960,000, so
            // 5 is returned.
            if (width > height) {
                inSampleSize = Math.round(((float) height) / ((float) maxHeight));
            } else {
                inSampleSize = Math.round(((float) width) / ((float) maxWidth));
            }
            // Keep the decoded pixel count at most twice the requested area
            float totalPixels = (float) (width * height);
            float totalReqPixelsCap = (float) ((maxWidth * maxHeight) * 2);
            // A rounded ratio of 0, such as a shorter side of 250 against a limit of 600, divides
            // by zero to infinity here, so the loop lifts it to at least 1.
            while (totalPixels / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * The view's current size is used. Before layout both sides are 0, so calculateSampleSize
     * returns 1 and the resource is decoded at full size.
     */
    public static void setImageFromResource(ImageView imgView, Resources res, int id) {
        int width = imgView.getWidth();
        int height = imgView.getHeight();
        imgView.setImageBitmap(decodeSampledResource(res, id, width, height));
    }

    /**
     * Returns null if either pass throws an Exception; errors such as OutOfMemoryError are
     * rethrown after the stream is closed.
     */
    private static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        InputStream stream = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // This pass fills only outWidth and outHeight, returns no bitmap and consumes the
            // stream, which is why the stream is reopened below.
            options.inJustDecodeBounds = true;
            stream = res.openRawResource(resId);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (!DeviceUtils.isSdkAtLeast20()) {
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            stream = res.openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    LogHub.enableTrees();
                }
            }
        } catch (Exception e2) {
            LogHub.enableTrees();
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e3) {
                    LogHub.enableTrees();
                }
            }
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e4) {
                    LogHub.enableTrees();
                }
            }
            throw th;
        }
        return bitmap;
    }

    /**
     * Decodes the whole resource without sampling. If decoding fails, the returned drawable wraps
     * a null bitmap instead of being null itself.
     */
    public static BitmapDrawable loadDrawableFromResource(Context context, int resId) {
        InputStream stream = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (!DeviceUtils.isSdkAtLeast20()) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        try {
            stream = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogHub.enableTrees();
                }
            }
        } catch (Exception e2) {
            LogHub.enableTrees();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e3) {
                    LogHub.enableTrees();
                }
            }
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e4) {
                    LogHub.enableTrees();
                }
            }
            throw th;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap loadPosterMask(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel, which the RGB_565 used by the other decoders drops.
        // Decode errors propagate, but the stream is closed either way.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (!DeviceUtils.isSdkAtLeast20()) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        InputStream in = context.getResources().openRawResource(R.drawable.poster_mask_rectangle);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogHub.enableTrees();
            }
        }
    }

    /**
     * The two steps have separate catches, so a failed gallery insert still lets the scan requests
     * go out. The file name serves as both title and description.
     */
    public static void insertImageToGallery(String localFilePath, Context context, MediaScannerConnection.OnScanCompletedListener listener) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), localFilePath, new File(localFilePath).getName(), new File(localFilePath).getName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // The scan is requested both by broadcast and through MediaScannerConnection. Only the
            // latter calls the listener, and it declares the file as image/jpeg whatever its
            // extension.
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            scanIntent.setData(Uri.fromFile(new File(localFilePath)));
            context.sendBroadcast(scanIntent);
            MediaScannerConnection.scanFile(context, new String[]{localFilePath}, new String[]{"image/jpeg"}, listener);
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Decodes at full size and then stretches to exactly width by height. A failed decode or a
     * non-positive size makes scaleBitmap return null, and the drawable then wraps null.
     */
    public static BitmapDrawable loadScaledDrawable(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (!DeviceUtils.isSdkAtLeast20()) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        InputStream in = context.getResources().openRawResource(resId);
        Bitmap b = BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (IOException e) {
            LogHub.enableTrees();
        }
        return new BitmapDrawable(context.getResources(), scaleBitmap(b, width, height));
    }

    // Tints the corner tag image with the given color resource
    public static Drawable getCornerTagDrawable(int colorResId) {
        Drawable stateDrawable = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.global_cornertag);
        BitmapDrawable bitmapdrawable = null;
        // Any other drawable type yields null.
        if (stateDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) stateDrawable).getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            Paint paint = new Paint();
            paint.setColor(AppRuntime.getAppContext().getResources().getColor(colorResId));
            // SRC_IN keeps the copied image's alpha and replaces its colors with the paint color,
            // so the tag keeps its outline.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, paint);
            bitmapdrawable = new BitmapDrawable(AppRuntime.getAppContext().getResources(), output);
        }
        return bitmapdrawable;
    }

    /**
     * Decodes at full size. A missing file, an I/O error or an OutOfMemoryError each return null.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            if (f.exists()) {
                fileInputStream = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fileInputStream);
            }
        } catch (IOException e) {
            LogHub.enableTrees();
        } catch (OutOfMemoryError e) {
            LogHub.enableTrees();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogHub.enableTrees();
                }
            }
        }
        return bitmap;
    }

    /**
     * Width and height are scaled independently, so the aspect ratio is not kept: 200x100 to
     * 100x100 scales by 0.5 and 1.0. The final true enables filtering while scaling.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int width, int height) {
        if (bm == null || width <= 0 || height <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(((float) width) / ((float) bm.getWidth()), ((float) height) / ((float) bm.getHeight()));
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
