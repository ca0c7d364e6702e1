/*
 * Converts, saves and scales Android bitmaps. All thumbnail overloads end in one pipeline. For
 * files and resources, a bounds-only decode gives the source size, and FitSampleSize picks an
 * inSampleSize that also caps the decoded pixel count. The real decode follows. Then, unless cover
 * mode is asked for, GetAdjustWidth or GetAdjustHeight shrinks one target side to keep the source
 * aspect ratio. CreateBitmap draws the result, optionally clipped to an oval. Rates are source
 * size divided by target size, and bad input or OutOfMemoryError gives null.
 */
package com.taltarex.unity.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Upper bound on decoded pixels (width times height after sampling) that FitSampleSize
     * enforces: 768 * 1024 = 786,432.
     */
    private static final int MAX_IMAGE_SIZE = 768 * 1024;

    /**
     * 图片转byte数组
     *
     * @param bitmap     图片
     * @param isRecycler 转化成功是否回收位图
     */
    public static byte[] BitmapToByteArray(Bitmap bitmap, boolean isRecycler) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, 100, out);
        // Recycling comes after compress, so the encoded bytes are already in the stream; when
        // isRecycler is true the caller must not use the bitmap again.
        if (isRecycler) {
            bitmap.recycle();
        }
        byte[] ret = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            Logger.Error("BitmapToByteArray error " + e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * 保存位图
     */
    public static boolean SaveBitmap(String filePath, Bitmap bitmap) {
        // Defaults fixAlpha to true, so bitmaps with an alpha channel are written as PNG.
        return SaveBitmap(filePath, bitmap, true);
    }

    /**
     * 保存位图
     */
    public static boolean SaveBitmap(String filePath, Bitmap bitmap,
                                     boolean fixAlpha) {
        if (filePath == null || bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            // If writing fails after this point, the previous file at the path is already gone.
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            // The format follows the bitmap, not the path's extension: PNG only when fixAlpha is
            // set and the bitmap has alpha, JPEG at quality 100 otherwise.
            if (fixAlpha && bitmap.hasAlpha()) {
                bitmap.compress(CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            Logger.Error("SaveBitmap error " + e.getLocalizedMessage());
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * 获取指定大小的图片。
     *
     * @param imagePath 文件路径。
     * @param width     宽度。
     * @param height    高度。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(String imagePath, int width, int height) {
        // Fit mode without clipping: the result keeps the source aspect ratio and fits inside
        // width x height.
        return GetThumbnail(imagePath, width, height, false, false);
    }

    /**
     * 获取指定大小的图片。
     *
     * @param imagePath    文件路径。
     * @param width        宽度。
     * @param height       高度。
     * @param isForceCover 是否强制在剪裁模式。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(String imagePath, int width, int height,
                                      boolean isForceCover) {
        return GetThumbnail(imagePath, width, height, isForceCover, false);
    }

    /**
     * 获取指定大小的图片。
     *
     * @param imagePath    文件路径。
     * @param width        宽度。
     * @param height       高度。
     * @param isForceCover 是否强制在剪裁模式。
     * @param isCircle     是否剪切成圆形。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(String imagePath, int width, int height,
                                      boolean isForceCover, boolean isCircle) {
        // Rejects null, empty and the literal text "null" as a path, as well as non-positive
        // sizes, before any file access.
        if (imagePath == null || "".equals(imagePath) || "null".equals(imagePath)
                || width <= 0 || height <= 0) {
            return null;
        }
        try {
            File file = new File(imagePath);
            if (!file.exists()) {
                return null;
            }
        } catch (Exception e) {
            Logger.Error("GetThumbnail read file fail " + e.getLocalizedMessage());
            return null;
        }
        try {
            Options options = new Options();
            // The bounds-only decode fills outWidth and outHeight without allocating pixels, and
            // the rates below need those sizes.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Example: a 4000x3000 file asked at 200x200 gives a width rate of 20 and a height
            // rate of 15.
            double adjustHeightRate = options.outHeight * 1.0 / height;
            double adjustWidthRate = options.outWidth * 1.0 / width;
            FitSampleSize(options, adjustWidthRate, adjustHeightRate, isForceCover);
            // Must be cleared, or the second decode would again return no pixels.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                return null;
            }
            // After the sampled decode, outWidth and outHeight hold the decoded size, and only
            // their ratio matters to the helpers; zero sizes would divide by zero there, so they
            // skip the adjustment.
            if (!isForceCover && options.outWidth > 0 && options.outHeight > 0) {
                // width is updated before GetAdjustHeight reads it, but both helpers compare the
                // same rates strictly, so at most one of them changes a value.
                width = GetAdjustWidth(width, height, options.outWidth,
                        options.outHeight, adjustWidthRate, adjustHeightRate);
                height = GetAdjustHeight(width, height, options.outWidth,
                        options.outHeight, adjustWidthRate, adjustHeightRate);
            }
            // The rates still describe the original size; CreateBitmap only compares them, so
            // sampling does not disturb the result.
            Bitmap thumbnail = CreateBitmap(bitmap, width, height, adjustWidthRate,
                    adjustHeightRate, isForceCover, isCircle);
            // The intermediate decode is freed; the returned thumbnail is a separate bitmap owned
            // by the caller.
            bitmap.recycle();
            return thumbnail;
        } catch (OutOfMemoryError e) {
            Logger.Error("GetThumbnail fail " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 获取指定大小的图片。
     *
     * @param res    资源。
     * @param resId  资源id。
     * @param width  宽度。
     * @param height 高度。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(Resources res, int resId,
                                      int width, int height) {
        return GetThumbnail(res, resId, width, height, false, false);
    }

    /**
     * 获取指定大小的图片。
     *
     * @param res          资源。
     * @param resId        资源id。
     * @param width        宽度。
     * @param height       高度。
     * @param isForceCover 是否强制在剪裁模式。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(Resources res, int resId, int width,
                                      int height, boolean isForceCover) {
        return GetThumbnail(res, resId, width, height, isForceCover, false);
    }

    /**
     * 获取指定大小的图片。
     *
     * @param res          资源。
     * @param resId        资源id。
     * @param width        宽度。
     * @param height       高度。
     * @param isForceCover 是否强制在剪裁模式。
     * @param isCircle     是否剪切成圆形。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(Resources res, int resId, int width,
                                      int height, boolean isForceCover, boolean isCircle) {
        if (res == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                bitmap.recycle();
            }
            double adjustHeightRate = options.outHeight * 1.0 / height;
            double adjustWidthRate = options.outWidth * 1.0 / width;
            FitSampleSize(options, adjustWidthRate, adjustHeightRate, isForceCover);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap == null) {
                return null;
            }
            if (!isForceCover) {
                width = GetAdjustWidth(width, height, options.outWidth,
                        options.outHeight, adjustWidthRate, adjustHeightRate);
                height = GetAdjustHeight(width, height, options.outWidth,
                        options.outHeight, adjustWidthRate, adjustHeightRate);
            }
            Bitmap thumbnail = CreateBitmap(bitmap, width, height, adjustWidthRate,
                    adjustHeightRate, isForceCover, isCircle);
            bitmap.recycle();
            return thumbnail;
        } catch (OutOfMemoryError e) {
            Logger.Error("GetThumbnail fail " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 获取指定大小的图片。
     *
     * @param srcBitmap 原位图。
     * @param width     宽度。
     * @param height    高度。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(Bitmap srcBitmap, int width, int height) {
        return GetThumbnail(srcBitmap, width, height, false, false);
    }

    /**
     * 获取指定大小的图片。
     *
     * @param srcBitmap    原位图。
     * @param width        宽度。
     * @param height       高度。
     * @param isForceCover 是否强制在剪裁模式。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(Bitmap srcBitmap, int width, int height,
                                      boolean isForceCover) {
        return GetThumbnail(srcBitmap, width, height, isForceCover, false);
    }

    /**
     * 获取指定大小的图片。
     *
     * @param srcBitmap    原位图。
     * @param width        宽度。
     * @param height       高度。
     * @param isForceCover 是否强制在剪裁模式。
     * @param isCircle     是否剪切成圆形。
     * @return 无法解析图片则返回空。
     */
    public static Bitmap GetThumbnail(Bitmap srcBitmap, int width, int height,
                                      boolean isForceCover, boolean isCircle) {
        // Works on an already decoded bitmap, so there is no sampling step; srcBitmap is only read
        // and is not recycled here, so the caller keeps ownership.
        if (srcBitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            double adjustHeightRate = srcBitmap.getHeight() * 1.0 / height;
            double adjustWidthRate = srcBitmap.getWidth() * 1.0 / width;
            if (!isForceCover) {
                width = GetAdjustWidth(width, height, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), adjustWidthRate, adjustHeightRate);
                height = GetAdjustHeight(width, height, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), adjustWidthRate, adjustHeightRate);
            }
            return CreateBitmap(srcBitmap, width, height, adjustWidthRate,
                    adjustHeightRate, isForceCover, isCircle);
        } catch (OutOfMemoryError e) {
            Logger.Error("GetThumbnail fail " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * In fit mode this takes the larger rate as inSampleSize and in cover mode the smaller,
     * truncated to int and raised to at least 1; 4000x3000 into 200x200 in fit mode gives 20. The
     * loop then tests the sampled pixel count against MAX_IMAGE_SIZE, and while it is too large it
     * replaces the size with 2, 4, 6 and so on.
     */
    private static void FitSampleSize(Options options, double adjustWidthRate,
                                      double adjustHeightRate, boolean isForceCover) {
        options.inSampleSize = (int) ((isForceCover ? adjustHeightRate > adjustWidthRate
                : adjustHeightRate < adjustWidthRate) ? adjustWidthRate
                : adjustHeightRate);
        // Rates below 2 truncate to 0 or 1, and both mean no subsampling.
        if (options.inSampleSize <= 1) {
            options.inSampleSize = 1;
        }
        // Example: 4000x3000 into 4000x3000 starts at 1; 12,000,000 pixels exceed the cap, so the
        // size becomes 2 (3,000,000, still over) and then 4 (750,000), where the loop stops.
        for (int i = 1; options.outHeight * options.outWidth
                / (options.inSampleSize * options.inSampleSize) > MAX_IMAGE_SIZE; i++) {
            options.inSampleSize = i * 2;
        }
    }

    /**
     * Draws srcBitmap into a new width x height bitmap. In fit mode the whole source is stretched
     * to the target, which the callers have already matched to the source ratio. In cover mode the
     * source is scaled to fill the limiting side and centred on the other, and whatever falls
     * outside the canvas is cut off. Example: a 400x200 source into 100x100 has width rate 4 above
     * height rate 2, so it is drawn 200 wide from x = -50 to 150.
     */
    private static Bitmap CreateBitmap(Bitmap srcBitmap, int width, int height,
                                       double adjustWidthRate, double adjustHeightRate, boolean isForceCover,
                                       boolean isCircle) {
        if (srcBitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        // getConfig can return null for some bitmap formats; ARGB_4444 is used then.
        Bitmap.Config config = srcBitmap.getConfig();
        Bitmap thumbnail = Bitmap
                .createBitmap(width, height, config == null ? Bitmap.Config.ARGB_4444
                        : config);
        Canvas canvas = new Canvas(thumbnail);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The oval clip is set before drawing, so pixels outside the inscribed ellipse are never
        // painted.
        if (isCircle) {
            Path path = new Path();
            path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
            canvas.clipPath(path);
        }
        if (isForceCover) {
            if (adjustWidthRate > adjustHeightRate) {
                width = (int) ((srcBitmap.getWidth() * height * 1.0) / srcBitmap
                        .getHeight());
                canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight()),
                        new Rect((thumbnail.getWidth() - width) / 2, 0,
                                (thumbnail.getWidth() + width) / 2, height), paint);
            } else {
                height = (int) ((srcBitmap.getHeight() * width * 1.0) / srcBitmap
                        .getWidth());
                canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight()), new Rect(0,
                        (thumbnail.getHeight() - height) / 2, width,
                        (thumbnail.getHeight() + height) / 2), paint);
            }
        } else {
            canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight()), new Rect(0, 0, width, height), paint);
        }
        canvas.setBitmap(null);
        return thumbnail;
    }

    /**
     * When the width rate is larger (the source is relatively wider), this returns width *
     * bitmapHeight / bitmapWidth, and otherwise the requested height; a 400x200 source into
     * 100x100 gives a height of 50.
     */
    private static int GetAdjustHeight(int width, int height, int bitmapWidth,
                                       int bitmapHeight, double adjustWidthRate, double adjustHeightRate) {
        return adjustHeightRate < adjustWidthRate ? (int) (width * 1.0
                * bitmapHeight / bitmapWidth) : height;
    }

    /**
     * Mirror of GetAdjustHeight: when the height rate is larger, width becomes height *
     * bitmapWidth / bitmapHeight, and equal rates keep the requested size.
     */
    private static int GetAdjustWidth(int width, int height, int bitmapWidth,
                                      int bitmapHeight, double adjustWidthRate, double adjustHeightRate) {
        return adjustHeightRate > adjustWidthRate ? (int) (height * 1.0
                * bitmapWidth / bitmapHeight) : width;
    }

}
