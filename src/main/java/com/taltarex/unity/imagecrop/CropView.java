/*
 * Fits the bitmap into the view with a single uniform scale, centres it as imageRect and resets
 * the selection to match. Placement runs from both SetImage and onSizeChanged, because the image
 * can arrive before the view has a size. Drags move the selection by deltas clamped to imageRect.
 * GetCropRect uses the same scale in reverse to return the selection in bitmap pixels.
 */
package com.taltarex.unity.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the image fitted and centred in the view, with the selection as a rectangle over it. The
 * selection starts as the largest centred square (the whole image when not square) and follows
 * drags, kept inside the image.
 */
public class CropView extends View {
    /**
     * Where the bitmap is drawn, in view coordinates.
     */
    private final RectF imageRect = new RectF();
    /**
     * In view coordinates; drags keep it inside imageRect.
     */
    private final RectF selection = new RectF();
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private boolean square;
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    public void SetImage(Bitmap bitmap, boolean square) {
        this.bitmap = bitmap;
        this.square = square;
        PlaceImage(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        PlaceImage(width, height);
    }

    private void PlaceImage(int width, int height) {
        // SetImage called before layout sees a size of zero; onSizeChanged places the image later.
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54, so the
        // image is drawn 1080x540 with its top at (1920-540)/2 = 690.
        float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        selection.set(imageRect);
        if (square) {
            float side = Math.min(w, h);
            // Continuing the example, side = 540, so the selection is inset 270 on the left and
            // right and 0 on the top and bottom.
            selection.inset((w - side) / 2, (h - side) / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.drawRect(selection, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The delta is clamped between the gap on the left (zero or less) and the gap on the
            // right (zero or more). Example: with the selection's right edge already at the
            // image's right edge, a +30 drag becomes 0.
            float dx = Math.max(imageRect.left - selection.left, Math.min(event.getX() - lastX, imageRect.right - selection.right));
            float dy = Math.max(imageRect.top - selection.top, Math.min(event.getY() - lastY, imageRect.bottom - selection.bottom));
            selection.offset(dx, dy);
            invalidate();
        }
        // The position is stored on every event, down included, so the first move is measured from
        // where the finger touched.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The selection in the bitmap's pixels; a square selection stays square.
     */
    public Rect GetCropRect() {
        // One factor serves both axes because the fit scale is uniform.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.round((selection.left - imageRect.left) * scale);
        int top = Math.round((selection.top - imageRect.top) * scale);
        // Clamped so that rounding can't reach past the bitmap's right or bottom edge.
        int width = Math.min(Math.round(selection.width() * scale), bitmap.getWidth() - left);
        int height = Math.min(Math.round(selection.height() * scale), bitmap.getHeight() - top);
        if (square) {
            // Clamping can leave the sides unequal; taking the smaller one keeps the square.
            width = height = Math.min(width, height);
        }
        return new Rect(left, top, left + width, top + height);
    }
}
