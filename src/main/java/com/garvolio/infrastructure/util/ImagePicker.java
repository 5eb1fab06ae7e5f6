/*
 * Starts an image selection for a result and reads an image's rotation from EXIF data. Picking
 * tries the gallery pick action first and falls back to a chooser over GET_CONTENT only when no
 * app handles it. A toast is shown if both attempts fail. The chosen image comes back to the
 * activity's onActivityResult under the given request code.
 */
package com.garvolio.infrastructure.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garvolio.oops.common.ToastBuilder;

/**
 * Utility for images
 */
public final class ImagePicker {

    /*
     * Pick an image from gallery, falling back to a content chooser.
     * Each attempt returns true when no app could handle it.
     */
    public static void pickImage(final Activity activity, final int requestCode) {
        // The && short-circuits, so the fallback runs only when the pick intent found no handler,
        // and the toast appears only when both attempts return true.
        if (tryPickIntent(activity, requestCode) && tryGetContent(activity, requestCode)) {
            ToastBuilder.with(activity)
                    .setText("您的系统没有文件浏览器或则相册支持,请安装！")
                    .show();
        }
    }

    private static boolean tryPickIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
            return false;
        } catch (ActivityNotFoundException e) {
            return true;
        }
    }

    private static boolean tryGetContent(Activity activity, int requestCode) {
        // This toast is shown before the attempt, every time the fallback is reached.
        ToastBuilder.with(activity)
                .setText("没有相册软件，运行文件浏览器").show();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, null);
        try {
            activity.startActivityForResult(wrapperIntent, requestCode);
            return false;
        } catch (ActivityNotFoundException e) {
            return true;
        }
    }

    /**
     * Reads the EXIF orientation of the image at path and returns its rotation in degrees.
     */
    public static int readExifRotation(String path) {
        // Returns 0 for an empty path, an unreadable file, a missing orientation or any
        // orientation other than the three plain rotations; e.g. ORIENTATION_ROTATE_90 gives 90.
        int digree = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                ExifInterface exif = new ExifInterface(path);
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        digree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        digree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        digree = 270;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                //ignore error
            }
        }
        return digree;
    }

}
