/*
 * Lets the user crop a local image against a poster mask and writes the result as a JPEG to a path
 * the caller supplies. onCreate reads the target aspect ratio, the source file URI and the output
 * path from the intent, and sizes the crop area to the screen. It then loads the source into the
 * crop view, downsampled and turned by its EXIF angle, together with the scaled mask. Confirming
 * crops and saves on a worker thread, then returns the path as "crop_path" with RESULT_OK. Backing
 * out, or any failure in setup or saving, finishes without setting a result.
 */
package com.garvolio.oops.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.widget.FloatingRippleButton;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ImagePicker;
import com.garvolio.infrastructure.util.NavigationBarUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.poster.view.MagicCropView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    MagicCropView cropView;
    View confirmButton;
    /**
     * Destination path taken from the "output" extra; on success the same string is returned to
     * the caller as "crop_path".
     */
    String outputPath;
    private View backButton;
    private FloatingRippleButton rotateBackwardButton;
    private FloatingRippleButton rotateForwardButton;
    private String sourcePath;
    /**
     * An absent or zero extra becomes 200. Only a negative extra reaches saveBitmap's plain
     * quality-100 branch.
     */
    private int outputSize;
    /**
     * These hold the requested size only until onCreate overwrites both with the on-screen crop
     * size in pixels, keeping the requested height-to-width ratio.
     */
    public int cropWidth = 0;
    public int cropHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            cropWidth = intent.getIntExtra("crop_image_width", 720);
            cropHeight = intent.getIntExtra("crop_image_height", 720);
            int srcOutputSize = intent.getIntExtra("outputSize", 0);
            //没指定最大输出值大小时使用默认值
            outputSize = srcOutputSize == 0 ? 200 : srcOutputSize;
            //只传入宽度，自动计算得到高度
            float heightDpWidthDp = (cropHeight) * 1.0f / ((cropWidth) * 1.0f);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The ratio above must be taken before cropWidth is overwritten here. The crop area is
            // the screen width less a 16dp margin on each side.
            float vp16 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
            //得到像素宽高
            cropWidth = getResources().getDisplayMetrics().widthPixels - ((int) vp16) * 2;
            // Worked example: on a 1080-pixel-wide screen at density 3, vp16 is 48 and cropWidth
            // is 1080 − 96 = 984. A requested 720 × 1280 gives a ratio of about 1.778, so
            // cropHeight is (int)(984 × 1.778) = 1749. The default 720 × 720 gives 984.
            cropHeight = (int) (cropWidth * (heightDpWidthDp));

            Uri uri = getIntent().getData();
            // A missing data URI throws on getScheme and is caught below. Any scheme other than
            // file finishes at once, because the source is later opened through its plain path.
            if ("file".equals(uri.getScheme())) {
                sourcePath = uri.getPath();
                outputPath = getIntent().getStringExtra("output");
            } else {
                this.finish();
                return;
            }
        } catch (Exception e) {
            this.finish();
            return;
        }

        setContentView(R.layout.activity_mask_crop);

        if (NavigationBarUtil.isSmartBarPresent()) {
            NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
        }

        cropView = (MagicCropView) findViewById(R.id.maskCrop);
        cropView.setAllowMagicFinger(true);

        backButton = findViewById(R.id.back);
        confirmButton = findViewById(R.id.confirm);

        rotateBackwardButton = (FloatingRippleButton) findViewById(R.id.rotateBackward);
        rotateBackwardButton.setBackgroundColor(getResources().getColor(R.color.oops_1));
        rotateBackwardButton.setDrawableIcon(getResources().getDrawable(R.drawable.poster_backward_rotating_image));

        rotateForwardButton = (FloatingRippleButton) findViewById(R.id.rotateForward);
        rotateForwardButton.setBackgroundColor(getResources().getColor(R.color.oops_1));
        rotateForwardButton.setDrawableIcon(getResources().getDrawable(R.drawable.poster_forward_rotating_image));

        Bitmap mask = BitmapUtils.loadPosterMask(this);
        mask = BitmapUtils.scaleBitmap(mask, cropWidth, cropHeight);

        // loadBitmap returns null when decoding fails, and that value is passed to the crop view
        // as it is.
        cropView.resetBitmaps(loadBitmap(Uri.fromFile(new File(sourcePath))), mask);

        backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //取消裁剪
                DialogBuilder.create(new MaterialDialog.Builder(CropImageActivity.this)
                        .title("提示")
                        .content("你确定放弃裁剪?")
                        .positiveText("确定")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                dialog.dismiss();
                                CropImageActivity.this.finish();

                            }

                            @Override
                            public void onNegative(final MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })).show();

            }
        }));
        confirmButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button keeps further taps from starting a second crop-and-save
                // thread. Both outcomes below finish the activity.
                confirmButton.setClickable(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Cropping and JPEG encoding run off the UI thread; only setResult and
                        // finish are posted back through runOnUiThread.
                        final Bitmap clipBitmap = cropView.crop();
                        final File savedFile = saveBitmap(clipBitmap, outputPath);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A failed save finishes without setResult, so the caller receives
                                // RESULT_CANCELED and no path.
                                if (savedFile == null) {
                                    CropImageActivity.this.finish();
                                    return;
                                }
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("crop_path", outputPath);
                                setResult(RESULT_OK, resultIntent);
                                CropImageActivity.this.finish();
                            }
                        });
                    }
                }).start();

            }
        }));

        rotateForwardButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cropView.rotate(90.0f);
            }
        }));

        rotateBackwardButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cropView.rotate(-90.0f);
            }
        }));

    }

    /**
     * Decodes the source downsampled against the screen's width and height, then applies the EXIF
     * angle through a filtered createBitmap. Returns null if anything throws, including a null
     * decode result reaching getWidth.
     */
    private Bitmap loadBitmap(Uri imgUri) {
        Bitmap bitmap = null;
        int maxSize = getResources().getDisplayMetrics().widthPixels;
        int minSize = getResources().getDisplayMetrics().heightPixels;
        int digree = ImagePicker.readExifRotation(imgUri.getPath());

        try {
            bitmap = decodeSampledBitmap(imgUri, maxSize, minSize);
            Matrix matrix = new Matrix();
            matrix.postRotate(digree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Decodes in two passes. The first fills only the bounds in o, which calculateSampleSize uses
     * to choose inSampleSize for the real decode. Returns null on OutOfMemoryError or on any other
     * exception; finally closes whichever stream is still held.
     */
    private Bitmap decodeSampledBitmap(Uri uri, int maxSize, int minSize) throws FileNotFoundException {
        BufferedInputStream bis = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            bis = new BufferedInputStream(getContentResolver().openInputStream(uri), 16 * 1024);
            BitmapFactory.decodeStream(bis, null, o);
            bis.close();

            // The stream is reopened because the bounds pass has already consumed the first one.
            bis = new BufferedInputStream(getContentResolver().openInputStream(uri), 16 * 1024);
            o.inJustDecodeBounds = false;
            o.inSampleSize = BitmapUtils.calculateSampleSize(o, maxSize, minSize);
            bitmap = BitmapFactory.decodeStream(bis, null, o);
            bis.close();
            return bitmap;
        } catch (OutOfMemoryError e) {
            LogHub.enableTrees();
        } catch (Exception e) {
            LogHub.enableTrees();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Creates the file if it is absent, overwrites its contents, and returns the File only if
     * writing and closing succeed. Otherwise it returns null, which the confirm handler treats as
     * failure.
     */
    public final File saveBitmap(Bitmap bm, String path) {
        File file = null;
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                // outputSize 非负时按指定大小压缩
                if (outputSize >= 0) {
                    // Because onCreate has already turned 0 into 200, this branch runs for the
                    // default and for any positive extra.
                    out.write(BitmapUtils.compressToJpeg(bm, outputSize));
                } else {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }


                out.flush();
            } finally {
                // Closing in finally frees the file handle even when compressing or writing
                // throws; the exception still reaches the outer catch.
                out.close();
            }
            file = f;
        } catch (Exception e) {
            LogHub.enableTrees();
        }
        return file;
    }
}
