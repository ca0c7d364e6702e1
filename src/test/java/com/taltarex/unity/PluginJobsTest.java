/*
 * Exercises AndroidPlugin's one-shot jobs from a running game: quitting, memory, package and
 * process queries, the clipboard, screen metrics, QR codes, thumbnails, album saves, metadata,
 * permissions, storage paths, zip comments, the unique ID, URLs, vibration and the camera.
 * Synchronous jobs are checked through their return value. Written files are read back with
 * BitmapFactory or ZXing. Jobs that answer through callbacks, such as the clipboard and the
 * camera, are checked through Args after Idle. Every file path is built by Path inside the app's
 * files directory.
 */
package com.taltarex.unity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taltarex.unity.plugin.AndroidPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PluginJobsTest extends GameTestBase {

    /**
     * Certificate bytes in Base64, decoded into the package's first signature so that
     * GetPackageInfo has a certificate whose subject it can report.
     */
    private static final String CERT = "MIIBPDCB5KADAgECAgkAmXTG9RAgO6YwCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMIVGFsdGFyZXgwHhcNMjYxMjE2MTY1OTI4WhcNMzYxMjEzMTY1OTI4WjATMREwDwYDVQQDEwhUYWx0YXJleDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABHT6H5j6ekrXPJtpRwAWlTbDB9DUgVkRnPKKaJNi7DVpPLW6e8oKwf+sVgGo0C0A1aYz6d+9uKBFo6cFyhn+lHijITAfMB0GA1UdDgQWBBQ3X2XydbNNpoyi7M1aDuGbyqXHYDAKBggqhkjOPQQDAgNHADBEAiAzO+tpnmXVUJgwYuYOaZqwWDYyNK1wjoIqFcqFawK4KwIgJ1hEsDcx8OUIi3fIHE1x1iPIh3yY4nC4gJz1ZqqZqS4=";

    private String Path(String name) {
        return new File(activity.getFilesDir(), name).getAbsolutePath();
    }

    @Test
    public void QuitFinishesTheGame() {
        AndroidPlugin.Quit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void MemoryAndPackageInfo() throws Exception {
        // 3221225472 bytes is 3072 MB and 1073741824 bytes is 1024 MB, so both values are expected
        // in megabytes, that is bytes divided by 1048576.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 3221225472L;
        memoryInfo.availMem = 1073741824L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        JSONObject memory = new JSONObject(AndroidPlugin.GetMemoryInfo());
        assertEquals(3072, memory.getLong("totalMem"));
        assertEquals(1024, memory.getLong("availMem"));

        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The first signature's subject is expected in the JSON. The second, built from "00", is
        // expected to show as null in the array while the first entry is still reported.
        own.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERT)), new Signature("00")};
        JSONObject info = new JSONObject(AndroidPlugin.GetPackageInfo());
        assertEquals("com.taltarex.unity", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        JSONArray signatures = info.getJSONArray("signatures");
        assertEquals("CN=Taltarex", new JSONObject(signatures.getString(0)).getString("Subject"));
        assertTrue(signatures.isNull(1));

        assertTrue(AndroidPlugin.GetAllPackageInfos().contains("\"appName\":\"Taltarex\""));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.taltarex.unity:game";
        // A single faked process makes the process list exactly one name.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertEquals("[\"com.taltarex.unity:game\"]", AndroidPlugin.GetProcessNames());
        int uid = activity.getApplicationInfo().uid;
        // The byte counts are compared with TrafficStats for the app's own uid, so the plugin is
        // expected to report per-app totals.
        assertEquals(TrafficStats.getUidRxBytes(uid), AndroidPlugin.GetReceiveByteNum());
        assertEquals(TrafficStats.getUidTxBytes(uid), AndroidPlugin.GetTransmitByteNum());
    }

    @Test
    public void ClipboardRoundTrip() {
        // Three reads give three callbacks in order: null before anything is copied, then the
        // copied text, then null once the clip holds a URI instead of text.
        AndroidPlugin.GetClipboardText();
        AndroidPlugin.SetClipboardText("copied");
        AndroidPlugin.GetClipboardText();
        Idle();
        // The label is empty and the clip carries only a content URI, with no text.
        activity.getSystemService(android.content.ClipboardManager.class)
                .setPrimaryClip(android.content.ClipData.newRawUri("", android.net.Uri.parse("content://x/1")));
        AndroidPlugin.GetClipboardText();
        Idle();
        assertEquals(java.util.Arrays.asList(null, (Object) "copied", null), Args("OnGetClipboardText"));
    }

    @Test
    public void ScreenEdgesAndScale() throws Exception {
        JSONObject edges = new JSONObject(AndroidPlugin.GetScreenEdges());
        // With no cutouts or insets here, the four edges add up to zero.
        assertEquals(0, edges.getInt("left") + edges.getInt("right") + edges.getInt("top") + edges.getInt("bottom"));
        // The test expects scale 1.5 at density 3.0 and 1.0 at density 1.5. It writes density into
        // the shared display metrics, so later reads in this test see the change.
        activity.getResources().getDisplayMetrics().density = 3.0f;
        assertEquals(1.5f, AndroidPlugin.GetScreenScale(), 0f);
        activity.getResources().getDisplayMetrics().density = 1.5f;
        assertEquals(1.0f, AndroidPlugin.GetScreenScale(), 0f);
    }

    /**
     * Reads a saved image back to text. The pixels feed a luminance source and HybridBinarizer
     * turns it black and white. QRCodeReader throws if it finds no code, which fails the test.
     */
    private static String DecodeQR(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Writes a solid red PNG of the given size and returns its path, ready to put into JSON
     * requests.
     */
    private String SaveImage(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(Path(name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Path(name);
    }

    @Test
    public void CreateQRCodeDecodesBack() throws Exception {
        // The plain code and the one built with an image path must both decode to their text.
        // Empty text makes CreateQRCode return false.
        assertTrue(AndroidPlugin.CreateQRCode("{\"savePath\":\"" + Path("qr.jpg") + "\",\"text\":\"hello qr\"}"));
        assertEquals("hello qr", DecodeQR(Path("qr.jpg")));
        String logo = SaveImage("logo.png", 80, 80);
        assertTrue(AndroidPlugin.CreateQRCode("{\"savePath\":\"" + Path("qr2.jpg") + "\",\"text\":\"logo qr\",\"imagePath\":\"" + logo + "\"}"));
        assertEquals("logo qr", DecodeQR(Path("qr2.jpg")));
        assertFalse(AndroidPlugin.CreateQRCode("{\"savePath\":\"" + Path("qr3.jpg") + "\",\"text\":\"\"}"));
    }

    /**
     * PNG files begin with the byte 0x89, so only the first byte is read. A JPEG begins with 0xFF
     * instead.
     */
    private static boolean IsPng(String path) throws Exception {
        FileInputStream in = new FileInputStream(path);
        int first = in.read();
        in.close();
        return first == 0x89;
    }

    @Test
    public void SaveThumbnailFitsCropsAndPicksTheFormat() throws Exception {
        // Fitting a 400x200 source into 100x100 scales it by min(100/400, 100/200) = 0.25, giving
        // 100x50. Without alpha the file is saved in a format other than PNG.
        String source = SaveImage("wide.png", 400, 200);
        String out = Path("thumb");
        String base = "{\"sourcePath\":\"" + source + "\",\"savePath\":\"" + out + "\",\"width\":100,\"height\":100";
        assertTrue(AndroidPlugin.SaveThumbnail(base + "}"));
        Bitmap fit = BitmapFactory.decodeFile(out);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());
        assertFalse(IsPng(out));
        // With crop the output fills the whole 100x100 box, as scaling to 200x100 and cutting the
        // middle would. With circle and alpha set it is written as PNG.
        assertTrue(AndroidPlugin.SaveThumbnail(base + ",\"crop\":true,\"circle\":true,\"alpha\":true}"));
        Bitmap cover = BitmapFactory.decodeFile(out);
        assertEquals(100, cover.getWidth());
        assertEquals(100, cover.getHeight());
        assertTrue(IsPng(out));
        // A zero width is rejected with false.
        assertFalse(AndroidPlugin.SaveThumbnail(base.replace("\"width\":100", "\"width\":0") + "}"));
    }

    @Test
    public void SaveImageToPhotoAlbumInsertsAndScans() throws Exception {
        String image = SaveImage("photo.png", 20, 20);
        // Saving inserts a row into the external images collection and broadcasts a media scan for
        // the original file, as a file URI.
        AndroidPlugin.SaveImageToPhotoAlbum(image);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + image, scan.getDataString());
    }

    @Test
    public void MetaDataPermissionsAndStoragePaths() {
        // The value comes from the app manifest's metadata. A key that is absent gives null.
        assertEquals("game_10001", AndroidPlugin.GetAppMetaData("MR_GAME_ID"));
        assertNull(AndroidPlugin.GetAppMetaData("NO_SUCH_KEY"));

        // Camera is denied until the shadow application grants it. An empty permission name is
        // reported as not granted.
        assertFalse(AndroidPlugin.CheckPermission(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AndroidPlugin.CheckPermission(Manifest.permission.CAMERA));
        assertFalse(AndroidPlugin.CheckPermission(""));

        assertEquals(activity.getFilesDir().getAbsolutePath(), AndroidPlugin.GetInternalStoragePath());
        // The external path is given only while storage is mounted. Removed storage gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), AndroidPlugin.GetExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(AndroidPlugin.GetExternalStoragePath());
    }

    @Test
    public void ZipEntryCommentFromTheApk() throws Exception {
        // The app's sourceDir is pointed at a zip written here, so GetZipEntryComment reads the
        // named entry's comment from it. A name with no entry gives null.
        String apk = Path("game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        ZipEntry entry = new ZipEntry("assets/channel");
        entry.setComment("channel-42");
        zip.putNextEntry(entry);
        zip.closeEntry();
        zip.close();
        activity.getApplicationInfo().sourceDir = apk;
        assertEquals("channel-42", AndroidPlugin.GetZipEntryComment("assets/channel"));
        assertNull(AndroidPlugin.GetZipEntryComment("assets/none"));
    }

    @Test
    public void UniqueIdIsAStableMd5() throws Exception {
        // The ID is cached in a static field, so it is cleared by reflection to force a fresh
        // computation in this test.
        java.lang.reflect.Field cached = AndroidPlugin.class.getDeclaredField("uniqueID");
        cached.setAccessible(true);
        cached.set(null, null);
        // Without phone-state permission the ID is still made: 32 uppercase hex digits, the length
        // of an MD5 digest, and the same value on a second call.
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setReadPhoneStatePermission(false);
        String id = AndroidPlugin.GetUniqueID();
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, AndroidPlugin.GetUniqueID());
    }

    @Test
    public void OpenUrlAndVibrate() {
        // An empty URL starts nothing. A real one starts an ACTION_VIEW intent that carries the
        // URL.
        AndroidPlugin.OpenUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AndroidPlugin.OpenUrl("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        // Vibrate is expected to run for 500 ms.
        AndroidPlugin.Vibrate();
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void PhotographResizesTheCameraImage() throws Exception {
        // The camera returns a 200x100 bitmap in the data extra. With crop set to 50x50, the saved
        // file is exactly 50x50.
        AndroidPlugin.Photograph("{\"savePath\":\"" + Path("shot.jpg") + "\",\"width\":50,\"height\":50,\"crop\":true}");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Bitmap saved = BitmapFactory.decodeFile(Path("shot.jpg"));
        assertEquals(50, saved.getWidth());
        assertEquals(50, saved.getHeight());

        // A cancelled capture reports failure with its result code, 0 for RESULT_CANCELED. One
        // Idle flushes both callbacks, in the order the results arrived.
        AndroidPlugin.Photograph("{\"savePath\":\"" + Path("shot2.jpg") + "\"}");
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_CANCELED, null);
        Idle();
        assertEquals(java.util.Arrays.asList((Object) "{\"result\":true}", "{\"result\":false,\"msg\":\"resultCode=0\"}"),
                Args("OnPhotograph"));
    }
}
