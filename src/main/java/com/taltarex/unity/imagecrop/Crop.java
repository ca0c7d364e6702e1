package com.taltarex.unity.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the request for CropImageActivity: the source image is the intent's data, the target is
 * MediaStore.EXTRA_OUTPUT and the options are extras. The result is RESULT_OK, RESULT_CANCELED or
 * RESULT_ERROR with the Throwable as the "error" extra.
 */
public class Crop {
    public static final int RESULT_ERROR = 404;
    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_PNG = "png";
    static final String EXTRA_MAX_WIDTH = "maxWidth";
    static final String EXTRA_MAX_HEIGHT = "maxHeight";
    private final Intent intent = new Intent();

    private Crop(Uri source, Uri destination) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        intent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    // PNG when true, JPEG otherwise.
    public Crop asPng(boolean isPng) {
        intent.putExtra(EXTRA_PNG, isPng);
        return this;
    }

    // The crop is scaled down, keeping its shape, until it fits width x height.
    public Crop withMaxSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
