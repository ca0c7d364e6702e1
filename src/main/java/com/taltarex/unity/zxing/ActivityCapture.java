package com.taltarex.unity.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taltarex.unity.R;
import com.taltarex.unity.util.Logger;

/**
 * The QR scanner: shows the back camera's preview and decodes its frames (NV21, whose first
 * width*height bytes are the luminance) until one reads. It then returns RESULT_OK with the text
 * as the "result" extra. Back, or a camera that can't be opened, returns RESULT_CANCELED.
 */
public class ActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when the device has no back camera.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            StartPreview();
        } catch (Throwable throwable) {
            Logger.Error("ActivityCapture open camera " + throwable.toString());
            ReleaseCamera();
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        ReleaseCamera();
        super.onPause();
    }

    // The preview starts once both the camera and the surface are there, whichever comes last.
    private void StartPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Throwable throwable) {
            Logger.Error("ActivityCapture.StartPreview " + throwable.toString());
        }
    }

    private void ReleaseCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        StartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                    previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Logger.Log("ActivityCapture decoded " + result.getText());
            ReleaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
