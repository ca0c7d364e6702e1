/*
 * Loads the image named by the intent's data into a bitmap, shrinking large images at decode time,
 * and hands it to CropView with the square flag. On Done, Save takes the selection in bitmap
 * pixels, cuts it out, scales it down to the size limits and compresses it into the output URI.
 * Any Throwable while loading or saving goes to Fail, which ends the activity with the error
 * result. The decoded bitmap is held in a field from onCreate until the click that saves it.
 */
package com.taltarex.unity.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.taltarex.unity.R;
import com.taltarex.unity.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen started by Crop. Done crops the selection from the image, scales it down to fit
 * the maximum size, writes it to the target and returns RESULT_OK; Cancel returns RESULT_CANCELED.
 * An unreadable source or an unwritable target returns Crop.RESULT_ERROR with the Throwable as the
 * "error" extra.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    // Larger images are decoded at 1/2, 1/4... so that the longer side is at most this.
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Supplies the selection through GetCropRect, already converted to bitmap pixels.
     */
    private CropView cropView;
    /**
     * The decoded source image; Save crops from it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.crop_done).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        try {
            // A failure here, including an image that decodes to null, finishes the activity at
            // once through Fail.
            bitmap = LoadBitmap(getIntent().getData());
            cropView.SetImage(bitmap, getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false));
        } catch (Throwable throwable) {
            Fail(throwable);
        }
    }

    /**
     * Reads the stream twice: the first pass fills only outWidth and outHeight, the second decodes
     * at the chosen sample size. For 5000x3000 the loop tries 5000/1 and 5000/2=2500, both above
     * 2048, then stops at 5000/4=1250, so the bitmap is about 1250x750.
     */
    private Bitmap LoadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Decode(uri, options);
        options.inSampleSize = 1;
        // Integer division; the sample size only ever doubles, so it stays a power of two.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap result = Decode(uri, options);
        // decodeStream signals data it cannot decode by returning null rather than throwing.
        if (result == null) {
            throw new IOException("can't decode " + uri);
        }
        return result;
    }

    /**
     * Opens a new stream for each call and closes it in finally, even when decoding throws.
     */
    private Bitmap Decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view is treated as Done.
        if (view.getId() == R.id.crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Save();
            setResult(RESULT_OK);
            finish();
        } catch (Throwable throwable) {
            Fail(throwable);
        }
    }

    private void Save() throws IOException {
        Intent intent = getIntent();
        Rect rect = cropView.GetCropRect();
        // The scale is the smaller of the two fit ratios, capped at 1 so the crop is never
        // enlarged; a missing limit defaults to the rect's own side, which gives a ratio of 1.
        // Example: rect 1000x500 with limits 400x400 gives min(0.4, 0.8) = 0.4, so the output is
        // 400x200.
        float scale = Math.min(1f, Math.min(intent.getIntExtra(Crop.EXTRA_MAX_WIDTH, rect.width()) * 1f / rect.width(),
                intent.getIntExtra(Crop.EXTRA_MAX_HEIGHT, rect.height()) * 1f / rect.height()));
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        // Math.max keeps each side at least one pixel when a tiny scale rounds to zero.
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(rect.width() * scale)),
                Math.max(1, Math.round(rect.height() * scale)), true);
        // The target URI that Crop stored under EXTRA_OUTPUT.
        Uri target = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = getContentResolver().openOutputStream(target);
        if (out == null) {
            throw new IOException("can't write " + target);
        }
        try {
            boolean png = intent.getBooleanExtra(Crop.EXTRA_PNG, false);
            // Quality 100 matters for JPEG only; PNG is lossless and ignores it.
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Logs the Throwable, returns it as the "error" extra with Crop.RESULT_ERROR and closes the
     * screen.
     */
    private void Fail(Throwable throwable) {
        Logger.Error("CropImageActivity " + throwable.toString());
        setResult(Crop.RESULT_ERROR, new Intent().putExtra("error", throwable));
        finish();
    }
}
