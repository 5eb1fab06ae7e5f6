/*
 * Builds a QR code bitmap with ZXing. The text is encoded at the requested size with UTF-8 and
 * error-correction level H, and each module is painted as a coloured or white pixel. An optional
 * logo is then drawn over the centre at a quarter of the code's width. Blank text, a
 * WriterException or a failed logo draw makes the result null.
 */
package com.garvolio.oops.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garvolio.infrastructure.util.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片生成
 */
public final class QrCodeEncoder {

    /**
     * 生成二维码
     * 
     * @param contents 二维码中包含的文本信息
     * @param width 生成二维码图的宽度
     * @param height 生成二维码图的高度
     * @param logoBitmap logo图片(可以为null)
     * @return 生成的位图
     */
    public static Bitmap encodeQrCode(String contents, int width, int height, Bitmap logoBitmap) {
        // Stays null for blank contents or an encoding error; callers get null back instead of an
        // exception.
        Bitmap bitmap = null;
        try {
            if (!StringUtils.isBlank(contents)) {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 设置容错为H
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

                // The writer returns a matrix at least width by height, so reading every pixel in
                // that range stays in bounds.
                BitMatrix bitMatrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width,
                        height, hints);

                // Row-major ARGB buffer in which pixel (x, y) sits at y * width + x. For example,
                // x=3, y=2 in a 100-wide image is index 203.
                int[] pixels = new int[width * height];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            // Set modules get the opaque colour 0xffe60012 and all other pixels
                            // get opaque white.
                            pixels[y * width + x] = 0xffe60012;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals width because the buffer has no row padding.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                // 添加logo
                if (logoBitmap != null) {
                    // The overlay returns a new bitmap, or null if drawing fails, and that value
                    // replaces the plain code.
                    bitmap = overlayLogo(bitmap, logoBitmap);
                }

            }
        } catch (WriterException ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 为二维码图片添加logo
     * 
     * @param qrCode 二维码图片
     * @param logo logo图片
     * @return 带logo的二维码图片
     */
    private static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {
        Bitmap result = null;

        // A null code gives null and a null logo returns the code unchanged. Zero-sized inputs
        // follow the same split below.
        if (qrCode == null) {
            result = null;
        } else if (logo == null) {
            result = qrCode;
        } else {
            int qr_width = qrCode.getWidth();
            int qr_height = qrCode.getHeight();
            int logo_width = logo.getWidth();
            int logo_height = logo.getHeight();

            if (qr_width == 0 || qr_height == 0) {
                result = null;
            } else if (logo_width == 0 || logo_height == 0) {
                result = qrCode;
            } else {
                // The logo is scaled to a quarter of the code width. For example, a 400-wide code
                // and a 200-wide logo give 400/4/200 = 0.5, so the logo is drawn 100 pixels wide.
                // The same factor applies to height, so the logo keeps its aspect ratio.
                float scaleFactor = qr_width * 1.0f / 4 / logo_width;
                result = Bitmap.createBitmap(qr_width, qr_height, Bitmap.Config.ARGB_8888);

                try {
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(qrCode, 0, 0, null);
                    // Scaling about the centre and then drawing the logo centred in unscaled
                    // coordinates keeps it centred after scaling.
                    canvas.scale(scaleFactor, scaleFactor, qr_width / 2, qr_height / 2);
                    canvas.drawBitmap(logo, (qr_width - logo_width) / 2,
                            (qr_height - logo_height) / 2, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                } catch (Exception e) {
                    // Any drawing failure discards the partly drawn result.
                    e.printStackTrace();
                    result = null;
                }
            }
        }
        return result;
    }

}
