/*
 * Each test calls a plugin job, then uses Open to take the next activity the main activity started
 * for a result and build that screen from the same intent. The test works the screen's views or
 * camera, and Return hands the screen's result code and intent back. Open must come before Return,
 * because Return replies to the request Open stored. Test images come from WriteImage, so a
 * position in an image maps to a known colour.
 */
package com.taltarex.unity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.taltarex.unity.imagecrop.CropImageActivity;
import com.taltarex.unity.imageloader.MainActivity;
import com.taltarex.unity.plugin.AndroidPlugin;
import com.taltarex.unity.zxing.ActivityCapture;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picker, scanner and crop screens as the game reaches them: AndroidPlugin starts one, the
 * screen runs, and its result goes back through YLActivity.onActivityResult to the callbacks.
 */
public class ScreensTest extends GameTestBase {
    /**
     * The request Open took last. Return replies to it, so only one screen is in flight at a time.
     */
    private ShadowActivity.IntentForResult started;

    /**
     * Fails if the next started-for-result activity is a different screen. Otherwise it starts the
     * screen with the exact intent the plugin built, extras included.
     */
    private <T extends Activity> T Open(Class<T> screen) {
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /**
     * The screen must already have finished. Its result is delivered to the main activity, and
     * Idle lets the posted callback reach Args.
     */
    private void Return(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Idle();
    }

    // Left half red, right half blue.
    private static void WriteImage(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
        // The stream is closed after compressing, which also finishes content-resolver streams
        // that the media store hands out.
        try (OutputStream stream = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    @Test
    public void SelectImageReturnsThePathsInTheOrderChosen() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // Each image goes through the media store and its file path is read back from DATA. The
        // picker's paths are compared as a set, so no order is assumed.
        Set<String> paths = new HashSet<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            WriteImage(resolver.openOutputStream(uri), 40, 30);
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                paths.add(cursor.getString(0));
            }
        }
        // At most two images may be chosen.
        AndroidPlugin.SelectImage(2);
        MainActivity picker = Open(MainActivity.class);
        GridView grid = picker.findViewById(R.id.image_grid);
        assertEquals(3, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
        // The grid order is read from the adapter, so click positions map to entries of shown
        // rather than to insertion order.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) shown.add((String) grid.getItemAtPosition(i));
        assertEquals(paths, new HashSet<>(shown));
        for (int position : new int[]{2, 0, 1, 2, 1}) shadowOf(grid).performItemClick(position);
        // 2, 0, then 1 is one too many; 2 is unselected and 1 taken instead
        assertEquals(picker.getString(R.string.select_image_max, 2), ShadowToast.getTextOfLatestToast());
        // Done returns the chosen paths in selection order, which here is position 0 and then
        // position 1.
        picker.findViewById(R.id.image_done).performClick();
        Return(picker);
        assertArrayEquals(new String[]{shown.get(0), shown.get(1)}, (String[]) Args("OnSelectImage").get(0));
    }

    @Test
    public void SelectImageCancelledGivesNull() {
        AndroidPlugin.SelectImage(1);
        MainActivity picker = Open(MainActivity.class);
        // Back finishes the picker with no selection, which the game receives as a single null.
        picker.onBackPressed();
        Return(picker);
        assertEquals(Collections.singletonList(null), Args("OnSelectImage"));
    }

    @Test
    public void ScanQRCodeReadsACodeFromThePreview() {
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        File png = new File(activity.getFilesDir(), "qr.png");
        assertTrue(AndroidPlugin.CreateQRCode("{\"savePath\":\"" + png + "\",\"text\":\"level 7\"}"));
        AndroidPlugin.ScanQRCode();
        ActivityCapture scanner = Open(ActivityCapture.class);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized for YUV 4:2:0: a full Y plane plus half as many bytes again for
        // colour, so width*height*3/2. All 255 is a blank white frame with no code in it, so the
        // scanner keeps running.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());
        // the code's luminance into the Y plane, at (100, 100)
        Bitmap code = BitmapFactory.decodeFile(png.getPath());
        // Index (y+100)*width + x+100 places code pixel (x,y) 100 rows down and 100 columns across
        // in the Y plane. The green channel serves as luminance.
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                frame[(y + 100) * size.width + x + 100] = (byte) Color.green(code.getPixel(x, y));
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode releases the camera and finishes the scanner with the text.
        assertTrue(shadowOf(camera).isReleased());
        Return(scanner);
        assertEquals(Collections.singletonList("level 7"), Args("OnScanQRCode"));
    }

    @Test
    public void ScanQRCodeWithoutCameraPermissionAsksFirst() {
        // Without camera permission, the plugin requests CAMERA under code 5125 and opens no
        // scanner yet.
        AndroidPlugin.ScanQRCode();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5125, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // the system's permission screen, not the scanner
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Granting on that request code is expected to open the scanner, which Open verifies.
        activity.onRequestPermissionsResult(5125, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Open(ActivityCapture.class);
    }

    private void CropImage(String source, File target) {
        // maxWidth 64 and maxHeight 80 bound the output. The square crop stays square, so it comes
        // out 64x64.
        AndroidPlugin.CropImage("{\"sourcePath\":\"" + source + "\",\"savePath\":\"" + target
                + "\",\"isPng\":true,\"maxWidth\":64,\"maxHeight\":80}");
    }

    @Test
    public void CropImageWritesTheDraggedSquare() throws Exception {
        File target = new File(activity.getFilesDir(), "crop.png");
        File source = new File(activity.getFilesDir(), "photo.png");
        // In the 300x150 source, the left 150 columns are red and the right 150 are blue. Dragged
        // fully right, the square lies wholly in the blue half, so both checked corners are blue.
        WriteImage(new FileOutputStream(source), 300, 150);
        CropImage(source.getPath(), target);
        CropImageActivity crop = Open(CropImageActivity.class);
        // drag the centred square as far right as it goes: all blue
        View view = crop.findViewById(R.id.crop_view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 900, 100, 0));
        crop.findViewById(R.id.crop_done).performClick();
        Return(crop);
        // Success is reported as {"result":1}. The file is a PNG because isPng was set.
        assertEquals("{\"result\":1}", Args("OnCropImage").get(0));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(target.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(64, saved.getWidth());
        assertEquals(64, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.BLUE, saved.getPixel(63, 63));
    }

    @Test
    public void CropImageOfAMissingSourceReportsTheError() throws Exception {
        // A missing source still opens the cropper, which finishes with result 0 and an error that
        // names the file.
        CropImage(new File(activity.getFilesDir(), "missing.png").getPath(), new File(activity.getFilesDir(), "out.png"));
        Return(Open(CropImageActivity.class));
        JSONObject result = new JSONObject((String) Args("OnCropImage").get(0));
        assertEquals(0, result.getInt("result"));
        assertTrue(result.getString("error").contains("missing.png"));
    }
}
