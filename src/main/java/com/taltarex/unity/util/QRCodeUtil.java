/*
 * Builds 256x256 black-and-white QR code bitmaps with ZXing, optionally with a 64x64 logo in the
 * centre. The public overloads load the logo from a file path or from a resource of the YLActivity
 * instance, scaled to fit 64x64. They pass it to the private builder and then recycle it. The
 * builder copies the logo into an int grid and encodes the content. It then takes each output
 * pixel from the logo, a white frame or the QR matrix. Errors give null.
 */
package com.taltarex.unity.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.taltarex.unity.YLActivity;

import java.util.Hashtable;
import java.util.Map;

public class QRCodeUtil {
    private static final int ICON_WIDTH = 64;

    private static final int ICON_HEIGHT = 64;

    private static final int IMAGE_HEIGHT = 256;

    private static final int IMAGE_WIDTH = 256;

    private static final int FRAME_WIDTH = 2;

    /**
     * 在二维码中间添加Logo图案
     *
     * @param content   内容。
     * @param imagePath 文件路径。
     */
    public static Bitmap CreateQRImage(String content, String imagePath) {
        if (content == null) {
            return null;
        }
        // An invalid or missing path leaves the logo null, and a plain QR code without a logo is
        // still produced.
        Bitmap logoImage = BitmapUtil.GetThumbnail(imagePath, ICON_WIDTH,
                ICON_HEIGHT, false);
        Bitmap qrImage = CreateQRImage(content, logoImage);
        if (logoImage != null) {
            logoImage.recycle();
        }
        return qrImage;
    }

    /**
     * 在二维码中间添加Logo图案
     *
     * @param content 内容。
     * @param imgId   图片资源id。
     */
    public static Bitmap CreateQRImage(String content, int imgId) {
        if (content == null) {
            return null;
        }
        Bitmap logoImage = BitmapUtil.GetThumbnail(YLActivity
                .GetInstance().getResources(), imgId, ICON_WIDTH,
                ICON_HEIGHT, false);
        Bitmap qrImage = CreateQRImage(content, logoImage);
        if (logoImage != null) {
            logoImage.recycle();
        }
        return qrImage;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap CreateQRImage(String content, Bitmap logoImage) {
        if (content == null) {
            return null;
        }
        try {
            int[][] logo = null;
            if (logoImage != null) {
                Bitmap temp = logoImage;
                // A logo that is not exactly 64x64 is scaled again in fit mode, which can still
                // leave one side shorter; logo cells that are not filled stay 0, which is a fully
                // transparent pixel in the output.
                if (logoImage.getWidth() != ICON_WIDTH
                        || logoImage.getHeight() != ICON_HEIGHT) {
                    temp = BitmapUtil.GetThumbnail(logoImage, ICON_WIDTH,
                            ICON_HEIGHT, false);
                }
                logo = new int[ICON_WIDTH][ICON_HEIGHT];
                for (int x = 0; x < temp.getWidth(); x++) {
                    for (int y = 0; y < temp.getHeight(); y++) {
                        logo[x][y] = temp.getPixel(x, y);
                    }
                }
                // Only the temporary copy is recycled here; the caller's logoImage is recycled by
                // the public overloads.
                if (temp != logoImage) {
                    temp.recycle();
                }
            }
            //配置参数
            Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content be encoded, and level H is the highest error
            // correction, so readers can still recover modules hidden under the logo.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成矩阵
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, IMAGE_WIDTH, IMAGE_HEIGHT, hints);
            // Row-major ARGB buffer: pixel (x, y) sits at y * 256 + x, which matches the stride
            // that setPixels is given.
            int[] pixels = new int[IMAGE_WIDTH * IMAGE_HEIGHT];
            for (int y = 0; y < IMAGE_HEIGHT; y++) {
                for (int x = 0; x < IMAGE_WIDTH; x++) {
                    if (logo == null) {
                        pixels[y * IMAGE_WIDTH + x] = bitMatrix.get(x, y) ? Color.BLACK
                                : Color.WHITE;
                        continue;
                    }
                    // The logo window covers x and y from 97 to 159; x - 128 + 32 equals x - 96,
                    // so these map to logo indices 1 to 63, e.g. x = 128 reads column 32.
                    if (x > 96 && x < 160 && y > 96 && y < 160) {
                        pixels[y * IMAGE_WIDTH + x] = logo[x - 128 + 32][y - 128 + 32];
                    } else {
                        // white frame around the logo
                        if (x > 94 && x < 98 && y > 94 && y < 162
                                || x > 158 && x < 162 && y > 94 && y < 162
                                || x > 94 && x < 162 && y > 94 && y < 98
                                || x > 94 && x < 162 && y > 158 && y < 162) {
                            // The frame band spans 95 to 161 on each axis, and its pixels outside
                            // the logo window are forced white.
                            pixels[y * IMAGE_WIDTH + x] = Color.WHITE;
                            continue;
                        }
                        pixels[y * IMAGE_WIDTH + x] = bitMatrix.get(x, y) ? Color.BLACK
                                : Color.WHITE;
                    }
                }
            }
            // ARGB_8888 keeps the alpha of the logo pixels copied above.
            Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT,
                    Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, IMAGE_WIDTH, 0, 0, IMAGE_WIDTH,
                    IMAGE_HEIGHT);
            return bitmap;
        } catch (Exception e) {
            Logger.Error("QRCodeUtil.CreateQRImage " + e.getMessage());
            return null;
        }
    }
}
