/*
 * Static bridge methods that the Unity game calls to reach Android features through the running
 * activity from YLActivity.GetInstance(). Most methods wrap the platform call in a catch-all that
 * logs through Logger and returns null, false, -1 or 0, and many serialize their answer as a JSON
 * string. Work that needs the UI thread is posted with runOnUiThread. Results from other
 * activities (image picker, QR scanner, crop screen, camera) arrive later: the launching method
 * passes one of the RC_ request codes, and SetActivityResult, given the onActivityResult
 * arguments, dispatches them to AndroidPluginCallback. Static fields keep state between calls:
 * reusable memory info holders, the cached unique ID, and the photograph settings that Photograph
 * stores for the camera result.
 */
package com.taltarex.unity.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.taltarex.unity.YLActivity;
import com.taltarex.unity.imagecrop.Crop;
import com.taltarex.unity.imageloader.MainActivity;
import com.taltarex.unity.model.DeviceInfo;
import com.taltarex.unity.model.DeviceState;
import com.taltarex.unity.model.NetworkInfo;
import com.taltarex.unity.util.BitmapUtil;
import com.taltarex.unity.util.Logger;
import com.taltarex.unity.util.ParamValidator;
import com.taltarex.unity.util.QRCodeUtil;
import com.taltarex.unity.util.ScreenAdapter;
import com.taltarex.unity.util.SharedPreferenceUtil;
import com.taltarex.unity.view.RequestPermissionListener;
import com.taltarex.unity.view.UnityEditTextStyle;
import com.taltarex.unity.zxing.ActivityCapture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static, so all callers share the same cached state, and each call looks up the
 * current activity again instead of holding a Context.
 */
public class AndroidPlugin {
    /**
     * Becomes true only after System.loadLibrary returns without throwing. No code here sets it
     * back to false.
     */
    private static boolean libLoaded = false;
    private static AssetManager assetManager;
    /**
     * SetActivityResult tells pending results apart only by these codes, so the four values must
     * stay distinct from each other.
     */
    private static final int RC_SELECT_IMAGE = 1;
    private static final int RC_SCAN_QRCODE = 2;
    private static final int RC_CROP_IMAGE = 3;
    private static final int RC_CAPTURE_IMAGE = 4;
    /**
     * Both holders are allocated once and filled in place on every GetMemoryInfo call, so no new
     * objects are created per query.
     */
    private static ActivityManager.MemoryInfo activityMemInfo  = new ActivityManager.MemoryInfo();
    private static Debug.MemoryInfo debugMemInfo = new Debug.MemoryInfo();
    /**
     * Stays null until the first successful GetUniqueID, which then returns this value on every
     * later call.
     */
    private static String uniqueID;
    /**
     * Photograph sets this before it opens the camera. The RC_CAPTURE_IMAGE branch of
     * SetActivityResult reads it and then clears it, so only the most recent request is kept.
     */
    private static PhotographParam photographParam;
    /**
     * savePath is where the captured image is written. A resize happens only when width and height
     * are both above zero, and crop is passed on to the thumbnail helper.
     */
    private static class PhotographParam{
        public String savePath;
        public int width;
        public int height;
        public boolean crop;
    }

    public static boolean IsLibraryLoaded(){
        return libLoaded;
    }

    /**
     * Called by the game to load its native library; the callbacks reach it only once this succeeded.
     */
    public static void LoadLibrary(String name){
        try {
            System.loadLibrary(name);
            // The flag is set only when loadLibrary did not throw. Throwable is caught because a
            // missing library raises UnsatisfiedLinkError, which is an Error and not an Exception.
            libLoaded = true;
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.LoadLibrary " + throwable.toString());
        }
    }

    public static void SetAssetManager(AssetManager assetManager){
        AndroidPlugin.assetManager = assetManager;
    }

    public static void Quit(){
        // Finishing the activity returns nothing and sends no callback to the game.
        YLActivity.GetInstance().finish();
    }

    /**
     * The picker activity receives the limit as the "maxSelection" extra. The chosen paths come
     * back through SetActivityResult as the "Files" string array and are passed to OnSelectImage.
     */
    public static void SelectImage(int maxCount){
        try {
            Intent intent = new Intent(YLActivity.GetInstance(), MainActivity.class);
            intent.putExtra("maxSelection", maxCount);
            YLActivity.GetInstance().startActivityForResult(intent, RC_SELECT_IMAGE);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.SelectImage " + throwable.toString());
        }
    }

    public static void ScanQRCode(){
        Logger.Log("AndroidPlugin.ScanQRCode");
        try {
            // The listener is registered before the request is made, so it is already in place
            // when the permission result arrives.
            if(!CheckPermission(Manifest.permission.CAMERA)){
                YLActivity.GetInstance().SetPermissionListener(new RequestPermissionListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        // permissions and grantResults are parallel arrays. Only the CAMERA entry
                        // is acted on, and the requestCode is not checked.
                        for (int i = 0; i < permissions.length; i++) {
                            if(Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])){
                                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                                    Intent intent = new Intent(YLActivity.GetInstance(), ActivityCapture.class);
                                    YLActivity.GetInstance().startActivityForResult(intent, RC_SCAN_QRCODE);
                                }
                                else{
                                    // When the user refuses, only a short toast is shown and the
                                    // game receives no callback.
                                    Toast.makeText(YLActivity.GetInstance(), "申请相机权限被拒绝，无法进行扫码", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                AndroidPlugin.RequestOnePermission(Manifest.permission.CAMERA);
            }
            else {
                // When the permission is already granted, the scanner opens at once. Its text
                // result comes back under RC_SCAN_QRCODE.
                Intent intent = new Intent(YLActivity.GetInstance(), ActivityCapture.class);
                YLActivity.GetInstance().startActivityForResult(intent, RC_SCAN_QRCODE);
            }
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.ScanQRCode " + throwable.toString());
        }
    }

    /**
     * Returns JSON such as {"totalMem":4096,"availMem":1500,"usedMem":200}, with every value in
     * megabytes, or null on failure.
     */
    public static String GetMemoryInfo(){
        try {
            ActivityManager am = (ActivityManager)YLActivity.GetInstance().getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(activityMemInfo);
            Debug.getMemoryInfo(debugMemInfo);

            JSONObject jobject = new JSONObject();
            // The test is strictly greater than JELLY_BEAN, so on that level itself totalMem is
            // reported as 0.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                // Bytes are divided twice by 1024. For example, 4294967296 bytes becomes 4096 MB.
                jobject.put("totalMem", activityMemInfo.totalMem / 1024 / 1024);
            }
            else {
                jobject.put("totalMem", 0);
            }
            jobject.put("availMem", activityMemInfo.availMem / 1024 / 1024);
            // The Debug.MemoryInfo fields are in kilobytes, so one division gives megabytes. For
            // example, six fields adding up to 204800 KB give 200. Integer division drops the
            // remainder.
            jobject.put("usedMem", (debugMemInfo.dalvikPss + debugMemInfo.nativePss + debugMemInfo.dalvikPrivateDirty + debugMemInfo.nativePrivateDirty
                    + debugMemInfo.dalvikSharedDirty + debugMemInfo.nativeSharedDirty) / 1024);
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetMemoryInfo " + throwable.toString());
        }
        return null;
    }

    /**
     * Every caller checks the null that is returned when the lookup fails.
     */
    private static PackageInfo GetCurrentPackageInfo(){
        Logger.Log("AndroidPlugin.GetCurrentPackageInfo");
        try {
            return YLActivity.GetInstance().getPackageManager().getPackageInfo(
                    YLActivity.GetInstance().getPackageName(), 29023);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetCurrentPackageInfo " + throwable.toString());
        }
        return null;
    }

    /**
     * Reads the signature bytes as an X.509 certificate and returns its details as JSON text.
     * Returns null for a null signature or when parsing fails.
     */
    private static String ParseSignature(Signature signature){
        if (signature == null){
            return null;
        }
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            JSONObject jobject = new JSONObject();
            jobject.put("SigAlgName", x509Cert.getSigAlgName());
            jobject.put("SigAlgOID", x509Cert.getSigAlgOID());
            jobject.put("SerialNumber", x509Cert.getSerialNumber());
            jobject.put("Version", x509Cert.getVersion());
            jobject.put("Issuer", x509Cert.getIssuerDN().toString());
            jobject.put("Subject", x509Cert.getSubjectDN().toString());
            // NotBefore and NotAfter are milliseconds since the epoch.
            jobject.put("NotBefore", x509Cert.getNotBefore().getTime());
            jobject.put("NotAfter", x509Cert.getNotAfter().getTime());
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.ParseSignature " + throwable.toString());
        }
        return null;
    }

    /**
     * Returns the app's own package details as a JSON string, or null when the package lookup
     * fails.
     */
    public static String GetPackageInfo(){
        Logger.Log("AndroidPlugin.GetPackageInfo");
        try {
            PackageInfo packageInfo = GetCurrentPackageInfo();
            if (packageInfo == null){
                return null;
            }
            JSONObject jobject = new JSONObject();
            jobject.put("packageName", packageInfo.packageName);
            if(packageInfo.applicationInfo != null){
                jobject.put("processName", packageInfo.applicationInfo.processName);
            }
            jobject.put("firstInstallTime", packageInfo.firstInstallTime);
            jobject.put("lastUpdateTime", packageInfo.lastUpdateTime);
            jobject.put("versionCode", packageInfo.versionCode);
            jobject.put("versionName", packageInfo.versionName);
            // The "signatures" key is written only when at least one signature exists. Each
            // element is the string from ParseSignature, so the certificate details arrive as JSON
            // text inside the array, not as nested objects.
            if (packageInfo.signatures != null && packageInfo.signatures.length != 0){
                JSONArray jarray = new JSONArray();
                for (int i = 0; i < packageInfo.signatures.length; i++) {
                    String sig = ParseSignature(packageInfo.signatures[i]);
                    jarray.put(sig);
                }
                jobject.put("signatures", jarray);
            }
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetPackageInfo " + throwable.toString());
        }
        return null;
    }

    /**
     * A null text is dropped before anything is posted. The clip is set on the UI thread under the
     * label "CopyText".
     */
    public static void SetClipboardText(final String text){
        if (text == null){
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager)
                            YLActivity.GetInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("CopyText", text);
                    cm.setPrimaryClip(clipData);
                } catch (Throwable throwable) {
                    Logger.Error("AndroidPlugin.SetClipboardText " + throwable.toString());
                }
            }
        });
    }

    /**
     * Nothing is returned here. The text, or null for an empty clipboard or an item without text,
     * is delivered later through OnGetClipboardText from the UI thread.
     */
    public static void GetClipboardText(){
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager)YLActivity.GetInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = cm.getPrimaryClip();
                    // Only the first clip item is read, even when the clip holds more than one.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item != null && item.getText() != null) {
                            AndroidPluginCallback.OnGetClipboardText(item.getText().toString());
                            return;
                        }
                    }
                    AndroidPluginCallback.OnGetClipboardText(null);
                }catch (Throwable throwable){
                    Logger.Error("AndroidPlugin.GetClipboardText " + throwable.toString());
                }
            }
        });
    }

    /**
     * The work is passed to the view manager. Any exception, including one raised before the
     * activity exists, is only logged.
     */
    public static void ShowEditDialog(String text, UnityEditTextStyle style){
        try {
            YLActivity.GetInstance().GetViewManager().ShowEditDialog(text, style);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.ShowEditDialog " + throwable.toString());
        }
    }

    public static void HideEditDialog(){
        try {
            YLActivity.GetInstance().GetViewManager().HideEditDialog();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.HideEditDialog " + throwable.toString());
        }
    }

    /**
     * Gives the game a fresh style object to fill in and pass to ShowEditDialog.
     */
    public static UnityEditTextStyle NewEditTextStyle(){
        return new UnityEditTextStyle();
    }

    public static void SetEditText(String text){
        try {
            YLActivity.GetInstance().GetViewManager().SetEditText(text);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.SetEditText " + throwable.toString());
        }
    }

    public static String GetDeviceInfo(){
        Logger.Log("AndroidPlugin.GetDeviceInfo");
        try {
            String value = GetAppMetaData("Show_Protocol");
            // Consent gate: when the Show_Protocol metadata equals the literal "_1" and the stored
            // userAgreementResult flag is not true, no data is collected. If the metadata is
            // missing, GetAppMetaData returns null, TextUtils.isEmpty is true, and collection goes
            // ahead.
            if(!TextUtils.isEmpty(value) && "_1".equals(value)
                    && !SharedPreferenceUtil.getBooleanValue(YLActivity.GetInstance(), "userAgreementResult"))
            {
                Logger.Log("AndroidPlugin.GetDeviceInfo invalid");
                return null;
            }
            DeviceInfo info = DeviceInfo.GetDeviceInfo(YLActivity.GetInstance());
            if (info == null){
                return null;
            }
            // Each field of DeviceInfo is copied under a key of the same name.
            JSONObject jobject = new JSONObject();
            jobject.put("device", info.device);
            jobject.put("display", info.display);
            jobject.put("manufacturer", info.manufacturer);
            jobject.put("model", info.model);
            jobject.put("product", info.product);
            jobject.put("hardware", info.hardware);
            jobject.put("host", info.host);
            jobject.put("brand", info.brand);
            jobject.put("fingerprint", info.fingerprint);
            jobject.put("board", info.board);
            jobject.put("hasLightSensor", info.hasLightSensor);
            jobject.put("sdkVersion", info.sdkVersion);
            jobject.put("sdk", info.sdk);
            jobject.put("deviceId", info.deviceId);
            jobject.put("deviceSoftwareVersion", info.deviceSoftwareVersion);
            jobject.put("lineNumber", info.lineNumber);
            jobject.put("networkType", info.networkType);
            jobject.put("networkClass", info.networkClass);
            jobject.put("networkOperator", info.networkOperator);
            jobject.put("networkOperatorName", info.networkOperatorName);
            jobject.put("simOperator", info.simOperator);
            jobject.put("simOperatorName", info.simOperatorName);
            jobject.put("phoneType", info.phoneType);
            // androidId is the only field tested for null before it is written.
            if (info.androidId != null){
                jobject.put("androidId", info.androidId);
            }
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("GetDeviceInfo " + throwable.toString());
        }
        return null;
    }

    public static String GetNetworkInfo(){
        Logger.Log("AndroidPlugin.GetNetworkInfo");
        try {
            String value = GetAppMetaData("Show_Protocol");
            // This is the same consent gate as in GetDeviceInfo, so the network fields stay hidden
            // until the agreement flag is stored.
            if(!TextUtils.isEmpty(value) && "_1".equals(value)
                    && !SharedPreferenceUtil.getBooleanValue(YLActivity.GetInstance(), "userAgreementResult"))
            {
                Logger.Log("AndroidPlugin.GetNetworkInfo invalid");
                return null;
            }
            NetworkInfo info = NetworkInfo.GetNetworkInfo(YLActivity.GetInstance());
            if (info == null){
                return null;
            }
            // Returns JSON with available, networkType, rssiLevel and wifiState taken from
            // NetworkInfo.
            JSONObject jobject = new JSONObject();
            jobject.put("available", info.available);
            jobject.put("networkType", info.networkType);
            jobject.put("rssiLevel", info.rssiLevel);
            jobject.put("wifiState", info.wifiState);
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("GetNetworkInfo " + throwable.toString());
        }
        return null;
    }

    public static String GetDeviceState(){
        Logger.Log("AndroidPlugin.GetDeviceState");
        try {
            String value = GetAppMetaData("Show_Protocol");
            // This is the same consent gate as in GetDeviceInfo.
            if(!TextUtils.isEmpty(value) && "_1".equals(value)
                    && !SharedPreferenceUtil.getBooleanValue(YLActivity.GetInstance(), "userAgreementResult"))
            {
                Logger.Log("AndroidPlugin.GetDeviceState invalid");
                return null;
            }
            // Only the battery level is copied into the result.
            DeviceState state = DeviceState.GetCurrentState();
            JSONObject jobject = new JSONObject();
            jobject.put("batteryLevel", state.batteryLevel);
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("GetDeviceState " + throwable.toString());
        }
        return null;
    }

    /**
     * Returns the four edge values from ScreenAdapter as JSON, or null on failure.
     */
    public static String GetScreenEdges() {
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("left", ScreenAdapter.GetScreenLeftEdge());
            jobject.put("right", ScreenAdapter.GetScreenRightEdge());
            jobject.put("top", ScreenAdapter.GetScreenTopEdge());
            jobject.put("bottom", ScreenAdapter.GetScreenBottomEdge());
            return jobject.toString();
        }catch (Throwable throwable){
            Logger.Error("GetScreenEdges " + throwable.toString());
        }
        return null;
    }

    /**
     * params is a JSON object that holds savePath, text and an optional imagePath. The method
     * returns true only when the QR bitmap was built and saved.
     */
    public static boolean CreateQRCode(final String params){
        try {
            JSONTokener jsonTokener = new JSONTokener(params);
            // If params is not a JSON object, the cast throws. The catch below then returns false.
            JSONObject jobject = (JSONObject)jsonTokener.nextValue();
            String savePath = jobject.optString("savePath", "");
            String text = jobject.optString("text", "");
            String imagePath = jobject.optString("imagePath", "");
            if (ParamValidator.IsParamInvalid(savePath)){
                return false;
            }
            if (ParamValidator.IsParamInvalid(text)){
                return false;
            }
            Bitmap bitmap = QRCodeUtil.CreateQRImage(text, imagePath);
            if(bitmap == null){
                return false;
            }
            // Passes false for the same flag that SaveThumbnail fills from "alpha". The bitmap is
            // recycled after saving, whether the save worked or not.
            boolean ret = BitmapUtil.SaveBitmap(savePath, bitmap, false);
            bitmap.recycle();
            return ret;
        }catch (Throwable throwable){
            Logger.Error("CreateQRCode " + throwable.toString());
        }
        return false;
    }

    /**
     * Reads sourcePath, savePath, width, height, crop, alpha and circle from a JSON object. "crop"
     * becomes keepHeightRatio and "alpha" chooses PNG output.
     */
    public static boolean SaveThumbnail(final String params)
    {
        try {
            JSONTokener jsonTokener = new JSONTokener(params);
            JSONObject paramObj = (JSONObject)jsonTokener.nextValue();
            String sourcePath = paramObj.optString("sourcePath", "");
            String savePath = paramObj.optString("savePath", "");
            int width = paramObj.optInt("width", 0);
            int height = paramObj.optInt("height", 0);
            boolean keepHeightRatio = paramObj.optBoolean("crop", false);
            boolean isPng = paramObj.optBoolean("alpha", false);
            boolean isCircle = paramObj.optBoolean("circle", false);

            if (ParamValidator.IsParamInvalid(sourcePath)){
                return false;
            }
            if (ParamValidator.IsParamInvalid(savePath)){
                return false;
            }
            // Both sizes default to 0, so the caller must supply both. For example, width 128 with
            // no height returns false.
            if (width <= 0 || height <= 0){
                return false;
            }

            Bitmap bitmap = BitmapUtil.GetThumbnail(sourcePath, width, height, keepHeightRatio, isCircle);
            if(bitmap == null){
                return false;
            }
            boolean ret = BitmapUtil.SaveBitmap(savePath, bitmap, isPng);
            // The bitmap is recycled only after SaveBitmap has used it, so its pixels are freed
            // whatever the save returned.
            bitmap.recycle();
            return ret;
        }catch (Throwable ex){
            Logger.Error("SaveThumbnail " + ex.toString());
        }
        return false;
    }

    public static void SaveImageToPhotoAlbum(String saveFileName){
        try {
            // Returns quietly for a null or empty path or a file that does not exist.
            if ((saveFileName == null) || ("".equals(saveFileName))){
                return;
            }
            File imagefile = new File(saveFileName);
            if (!imagefile.exists()){
                return;
            }
            MediaStore.Images.Media.insertImage(YLActivity.GetInstance().getContentResolver(), imagefile.getAbsolutePath(), imagefile.getName(), null);
            YLActivity.GetInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagefile.getAbsolutePath())));
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.SaveImageToPhotoAlbum " + throwable.toString());
        }
    }

    /**
     * Reads a manifest meta-data value and turns it to text with String.valueOf, so an integer 5
     * comes back as "5". Returns null when the key is absent or holds null, and also on any
     * exception.
     */
    public static String GetAppMetaData(String key){
        try {
            Context context = YLActivity.GetInstance();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!appInfo.metaData.containsKey(key)){
                return null;
            }
            Object value = appInfo.metaData.get(key);
            if (value == null){
                return null;
            }
            return String.valueOf(value);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetAppMetaData " + throwable.toString());
        }
        return null;
    }

    /**
     * Checks the microphone at run time by starting a mono, 16-bit, 44100 Hz recorder with the
     * smallest allowed buffer. If the recorder is still stopped right after startRecording, the
     * method reports that it is not available.
     */
    private static boolean IsMicrophoneAvailable(){
        AudioRecord audioRecord = null;
        try {
           int RECORDER_SAMPLERATE = 44100;
	        int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	        int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	        int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING);
	        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
            audioRecord.startRecording();
            int state = audioRecord.getRecordingState();
            // The recorder is released before the state is tested, so it is freed on both return
            // paths. The catch releases it if construction or start threw.
            audioRecord.release();
            if (state == AudioRecord.RECORDSTATE_STOPPED){
                return false;
            }
            return true;
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.IsMicrophoneAvailable " + throwable.toString());
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        return false;
    }

    //检查某个权限是否打开
    public static boolean CheckPermission(String permission){
        try {
            if(permission == null || "".equals(permission)){
                return false;
            }
            int ret = ActivityCompat.checkSelfPermission(YLActivity.GetInstance(), permission);
            if(ret != PackageManager.PERMISSION_GRANTED){
                return false;
            }
            if(permission.equals(Manifest.permission.RECORD_AUDIO)){
                return IsMicrophoneAvailable();
            }
            return true;
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.CheckPermission " + throwable.toString());
        }
        return false;
    }

    //请求列表权限
    public static void RequestPermission(String param){
        Logger.Log("AndroidPlugin.RequestPermission");
        if(param == null || "".equals(param)){
            return;
        }
        try {
            JSONTokener jsonTokener = new JSONTokener(param);
            JSONObject jobject = (JSONObject)jsonTokener.nextValue();
            JSONArray jarray = jobject.getJSONArray("permissions");
            if(jarray == null || jarray.length() == 0){
                return;
            }
            String[] permissionGroup = new String[jarray.length()];
            for (int i = 0; i < jarray.length(); i++) {
                permissionGroup[i] = jarray.getString(i);
            }
            // The answer reaches the activity under PERMISSION_REQUEST_CODE, not under the code
            // that RequestOnePermission uses.
            ActivityCompat.requestPermissions(YLActivity.GetInstance(), permissionGroup, YLActivity.PERMISSION_REQUEST_CODE);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.RequestPermission " + throwable.toString());
        }
    }

    private static void RequestOnePermission(String permission){
        Logger.Log("AndroidPlugin.RequestOnePermission");
        try {
            if (TextUtils.isEmpty(permission)) {
                return;
            }
            String[] permissionGroup = new String[1];
            permissionGroup[0] = permission;
            // PERMISSION_REQUEST_CODE_SDK is the code that ScanQRCode's camera request is sent
            // with.
            ActivityCompat.requestPermissions(YLActivity.GetInstance(), permissionGroup, YLActivity.PERMISSION_REQUEST_CODE_SDK);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.RequestOnePermission " + throwable.toString());
        }
    }

    public static void SetStatusBarColor(String value){
    }

    //暂时未实现
    public static void SetStatusBarVisible(boolean visible){
    }

    /**
     * Returns the app-private files directory, or null when it cannot be found.
     */
    public static String GetInternalStoragePath() {
        try {
            File file = YLActivity.GetInstance().getFilesDir();
            if (file == null){
                return null;
            }
            return file.getAbsolutePath();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetInternalStoragePath " + throwable.toString());
        }
        return null;
    }

    public static String GetExternalStoragePath() {
        try {
            String state = Environment.getExternalStorageState();
            // Returns null unless the shared storage state is exactly MEDIA_MOUNTED. A read-only
            // mount also gives null.
            if(!Environment.MEDIA_MOUNTED.equals(state)){
                return null;
            }
            File file = Environment.getExternalStorageDirectory();
            if (file == null){
                return null;
            }
            return file.getAbsolutePath();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetExternalStoragePath " + throwable.toString());
        }
        return null;
    }

    /**
     * Returns the total bytes received by this app's uid. -1 means the lookup failed, and it is
     * also the value TrafficStats uses for unsupported.
     */
    public static long GetReceiveByteNum(){
        try {
            PackageInfo pinfo = GetCurrentPackageInfo();
            if (pinfo == null){
                return -1;
            }
            return TrafficStats.getUidRxBytes(pinfo.applicationInfo.uid);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetReceiveByteNum " + throwable.toString());
        }
        return -1;
    }

    /**
     * Works like GetReceiveByteNum but counts bytes sent.
     */
    public static long GetTransmitByteNum(){
        try {
            PackageInfo pinfo = GetCurrentPackageInfo();
            if (pinfo == null){
                return -1;
            }
            return TrafficStats.getUidTxBytes(pinfo.applicationInfo.uid);
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetTransmitByteNum " + throwable.toString());
        }
        return -1;
    }

    /**
     * Returns a JSON array of the process names that ActivityManager reports, or null when the
     * list is empty.
     */
    public static String GetProcessNames(){
        try {
            ActivityManager am = (ActivityManager)YLActivity.GetInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
            if(appProcessList == null || appProcessList.size() == 0){
                return null;
            }
            JSONArray jarray = new JSONArray();
            for(int i = 0; i < appProcessList.size(); ++i){
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = appProcessList.get(i);
                String processName = runningAppProcessInfo.processName;
                jarray.put(processName);
            }
            return jarray.toString();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetProcessNames" + throwable.toString());
        }
        return null;
    }

    /**
     * Lists every package the PackageManager returns with flags 0. Each entry is a JSON object
     * with the same keys as GetPackageInfo, plus appName.
     */
    public static String GetAllPackageInfos() {
        try {
            PackageManager packageManager = YLActivity.GetInstance().getPackageManager();
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            if (installedPackages == null || installedPackages.size() == 0){
                return null;
            }
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                JSONObject jobject = new JSONObject();
                jobject.put("packageName", packageInfo.packageName);
                if(packageInfo.applicationInfo != null){
                    jobject.put("processName", packageInfo.applicationInfo.processName);
                    // loadLabel gives the display name shown to users, which can differ from the
                    // package name.
                    CharSequence sequence = packageInfo.applicationInfo.loadLabel(packageManager);
                    jobject.put("appName", sequence.toString());
                }
                jobject.put("firstInstallTime", packageInfo.firstInstallTime);
                jobject.put("lastUpdateTime", packageInfo.lastUpdateTime);
                jobject.put("versionCode", packageInfo.versionCode);
                jobject.put("versionName", packageInfo.versionName);
                if (packageInfo.signatures != null && packageInfo.signatures.length != 0){
                    JSONArray jarray = new JSONArray();
                    for (int j = 0; j < packageInfo.signatures.length; j++) {
                        String sig = ParseSignature(packageInfo.signatures[j]);
                        jarray.put(sig);
                    }
                    jobject.put("signatures", jarray);
                }
                jsonArray.put(jobject);
            }
            return jsonArray.toString();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetAllPackageInfos " + throwable.toString());
        }
        return null;
    }

    /**
     * Expects the request code, result code and Intent from onActivityResult. Codes not matched
     * below are ignored.
     */
    public static void SetActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RC_SELECT_IMAGE)
        {
            if (resultCode == Activity.RESULT_OK) {
                String[] result = data.getStringArrayExtra("Files");
                // An empty selection is reported as null, the same as a cancel, so the game sees a
                // single value for no images.
                if(result.length == 0){
                    AndroidPluginCallback.OnSelectImage(null);
                }
                else {
                    AndroidPluginCallback.OnSelectImage(result);
                }
            }
            else {
                AndroidPluginCallback.OnSelectImage(null);
            }
        }
        else if(requestCode == RC_SCAN_QRCODE){
            // The scan text is delivered only on RESULT_OK. A cancelled scan sends no callback.
            if (resultCode == Activity.RESULT_OK){
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                AndroidPluginCallback.OnScanQRCode(result);
            }
        }
        else if(requestCode == RC_CROP_IMAGE){
            try {
                JSONObject jobject = new JSONObject();
                // result is 1 only for RESULT_OK. Every other code, the error code included, gives
                // 0.
                jobject.put("result", resultCode == Activity.RESULT_OK ? 1 : 0);
                // the crop activity reports a failure with result code 404
                if (resultCode == Crop.RESULT_ERROR) {
                    // The "error" extra is read only for the crop error code, and only its message
                    // is passed on.
                    Throwable throwable = (Throwable)data.getSerializableExtra("error");
                    if (throwable != null){
                        jobject.put("error", throwable.getMessage());
                    }
                }
                AndroidPluginCallback.OnCropImage(jobject.toString());
            }catch (Exception ex){
                Logger.Error("SetActivityResult cropImage "+ ex.getMessage());
            }
        }
        else if(requestCode == RC_CAPTURE_IMAGE){
            try {
                JSONObject jobject = new JSONObject();
                String msg = null;
                // Builds one message per failure step. msg stays null only when every step
                // succeeded.
                if (resultCode == Activity.RESULT_OK){
                    if (data == null || data.getExtras() == null){
                        msg = "data is null";
                    }
                    else {
                        // The camera intent is sent without an output URI, so the image arrives as
                        // the small bitmap in the "data" extra.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if (bitmap == null) {
                            msg = "bitmap is null";
                        } else {
                            if (photographParam == null) {
                                msg = "photographParam is null ";
                            } else {
                                // The image is resized only when both sizes are set. For example,
                                // width 200 with height 0 saves the bitmap at its camera size.
                                if (photographParam.width > 0 && photographParam.height > 0) {
                                    Bitmap b2 = BitmapUtil.GetThumbnail(bitmap, photographParam.width, photographParam.height, photographParam.crop);
                                    // The original is recycled as soon as the thumbnail exists.
                                    // bitmap then points to the new one, which may be null.
                                    bitmap.recycle();
                                    bitmap = b2;
                                }
                                if (bitmap == null) {
                                    msg = "get thumbnail fail";
                                } else {
                                    boolean saveResult = BitmapUtil.SaveBitmap(photographParam.savePath, bitmap);
                                    bitmap.recycle();
                                    if (!saveResult) {
                                        msg = "save bitmap fail";
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    msg = "resultCode=" + resultCode;
                }
                // The stored settings are cleared on every path that reaches here, so a later
                // capture cannot reuse an old save path.
                photographParam = null;
                // The callback gets {"result":true} on success, or {"result":false,"msg":...} with
                // the first failure met.
                if (msg == null) {
                    jobject.put("result", true);
                }
                else {
                    jobject.put("result", false);
                    jobject.put("msg", msg);
                }
                AndroidPluginCallback.OnPhotograph(jobject.toString());
            }catch (Exception ex){
                Logger.Error("SetActivityResult photograph "+ ex.getMessage());
            }
        }
    }

    /**
     * Opens this app's own installed package file as a zip and returns the comment of the entry
     * named by url. Returns null for an empty name, a missing entry, an entry with no comment, or
     * an IO failure.
     */
    public static String GetZipEntryComment(String url){
        if (url == null || "".equals(url)){
            return null;
        }
        ZipFile zipFile = null;
        String result = null;
        try {
            String sourceApk = YLActivity.GetInstance().getApplicationInfo().sourceDir;
            zipFile = new ZipFile(sourceApk);
            ZipEntry zipEntry = zipFile.getEntry(url);
            if(zipEntry != null){
                result = zipEntry.getComment();
            }
        }catch (IOException ex){
            Logger.Error("AndroidPlugin.GetZipEntryComment " + ex.getMessage());
        }
        finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger.Error("AndroidPlugin.GetZipEntryComment " + e.getMessage());
                }
            }
        }
        return result;
    }

    public static String GetUniqueID(){
        Logger.Log("AndroidPlugin.GetUniqueID");
        try {
            String value = GetAppMetaData("Show_Protocol");
            // This is the same consent gate as in GetDeviceInfo, and it runs before the cache
            // check, so even a cached ID stays hidden while the gate is closed.
            if(!TextUtils.isEmpty(value) && "_1".equals(value)
                    && !SharedPreferenceUtil.getBooleanValue(YLActivity.GetInstance(), "userAgreementResult"))
            {
                Logger.Log("AndroidPlugin.GetUniqueID invalid");
                return null;
            }
            if (uniqueID != null){
                return uniqueID;
            }
            TelephonyManager tm = (TelephonyManager) YLActivity.GetInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            try {
                // Without phone-state permission this throws SecurityException, and imei stays
                // null and is left out of the combined string.
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                Logger.Error("AndroidPlugin.GetUniqueID " + e.getMessage());
            }

            // Each Build string contributes the last digit of its length, making 12 digits. For
            // example, a BRAND of six characters gives 6 and a MODEL of twelve gives 2.
            String buildId = String.format(
                    "%d%d%d%d%d%d%d%d%d%d%d%d",
                    Build.BOARD.length() % 10,
                    Build.BRAND.length() % 10,
                    Build.DEVICE.length() % 10,
                    Build.DISPLAY.length() % 10,
                    Build.HOST.length() % 10,
                    Build.ID.length() % 10,
                    Build.MANUFACTURER.length() % 10,
                    Build.MODEL.length() % 10,
                    Build.PRODUCT.length() % 10,
                    Build.TAGS.length() % 10,
                    Build.TYPE.length() % 10,
                    Build.USER.length() % 10);

            String androidId = Settings.Secure.getString(YLActivity.GetInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

            WifiManager wm = (WifiManager)YLActivity.GetInstance().getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wm.getConnectionInfo().getMacAddress();

            // The pieces are joined in this order: IMEI, build digits, Android ID, Wi-Fi MAC. Any
            // null piece is skipped, so the hash depends on which pieces were readable.
            String combinedId = "";
            if (imei != null){
                combinedId += imei;
            }
            if (buildId != null){
                combinedId += buildId;
            }
            if (androidId != null){
                combinedId += androidId;
            }
            if (wifiMac != null){
                combinedId += wifiMac;
            }

            // MD5 gives 16 bytes, which become 32 hex characters.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(combinedId.getBytes(),0,combinedId.length());
            byte[] m = digest.digest();
            String strDigest = new String();
            for(int i = 0; i < m.length; i++){
                int d = 0xFF & m[i];
                // A byte below 0x10 gets a leading zero. For example, 0x0A becomes "0a" and then
                // "0A" after the upper-case step.
                if(d <= 0xF){
                    strDigest += "0";
                }
                strDigest += Integer.toHexString(d);
            }
            strDigest = strDigest.toUpperCase();
            // The ID is cached only after it was built. A failure returns null, and the next call
            // tries again.
            uniqueID = strDigest;
            return uniqueID;
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetUniqueID " + throwable.toString());
        }
        return null;
    }

    /**
     * Passes on whatever launch data the activity keeps.
     */
    public static String GetAppLaunchInfo(){
        return YLActivity.GetInstance().GetLaunchInfo();
    }

    public static void OpenUrl(final String url){
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(url == null || "".equals(url)){
                        return;
                    }
                    // An ACTION_VIEW intent opens the URL in whatever app handles it. If no app
                    // does, the exception is logged and nothing else happens.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    YLActivity.GetInstance().startActivity(intent);
                }catch (Throwable throwable){
                    Logger.Error("AndroidPlugin.OpenUrl " + throwable.toString());
                }
            }
        });
    }

    /**
     * Returns 0 when the view manager cannot be reached.
     */
    public static int GetKeyboardHeight(){
        int ret = 0;
        try {
            ret = YLActivity.GetInstance().GetViewManager().GetKeyboardHeight();
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetKeyboardHeight " + throwable.toString());
        }
        return ret;
    }

    public static float GetScreenScale() {
        try {
            DisplayMetrics dm = YLActivity.GetInstance().getResources().getDisplayMetrics();
            // Densities of 2 or more are halved, so 3.0 gives 1.5 and 2.75 gives 1.375. Anything
            // below 2, such as 1.5, gives 1.0.
            if (dm != null && dm.density >= 2.0f) {
                return dm.density / 2.0f;
            }
        }catch (Throwable throwable){
            Logger.Error("AndroidPlugin.GetScreenScale " + throwable.toString());
        }
        return 1.0f;
    }

    public static void CropImage(final String param){
        if (param == null || "".equals(param)){
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONTokener jsonTokener = new JSONTokener(param);
                    JSONObject jobject = (JSONObject) jsonTokener.nextValue();
                    // Without a default, optString returns an empty string for a missing key,
                    // which the checks below reject. A rejected path is only logged, and no crop
                    // callback is sent.
                    String sourcePath = jobject.optString("sourcePath");
                    String savePath = jobject.optString("savePath");
                    boolean isPng = jobject.optBoolean("isPng", false);
                    int maxWidth = jobject.optInt("maxWidth", 512);
                    int maxHeight = jobject.optInt("maxHeight", 512);
                    if (ParamValidator.IsParamInvalid(sourcePath)) {
                        Logger.Error("CropImage sourcePath can't be empty");
                        return;
                    }
                    if (ParamValidator.IsParamInvalid(savePath)) {
                        Logger.Error("CropImage savePath can't be empty");
                        return;
                    }
                    Uri sourceUri = Uri.fromFile(new File(sourcePath));
                    Uri saveUri = Uri.fromFile(new File(savePath));
                    // The crop is square, capped at maxWidth by maxHeight (512 each by default),
                    // and its result comes back under RC_CROP_IMAGE.
                    Crop.of(sourceUri, saveUri).asSquare().asPng(isPng).withMaxSize(maxWidth, maxHeight).start(YLActivity.GetInstance(), RC_CROP_IMAGE);
                }catch (Throwable throwable){
                    Logger.Error("CropImage " + throwable.toString());
                }
            }
        });
    }

    public static void Vibrate() {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                try {
                    Vibrator vibrator = (Vibrator)YLActivity.GetInstance().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates once for 500 milliseconds.
                    vibrator.vibrate(500);
                }catch (Throwable throwable){
                    Logger.Error("AndroidPlugin.Vibrate " + throwable.toString());
                }
            }
        });
    }

    public static void OpenWebView(final String url, final String headers){
    }

    public static void CloseWebView(){
    }

    /**
     * Stores the save settings in photographParam and then opens the system camera. A second call
     * before the first result arrives replaces the stored settings.
     */
    public static void Photograph(final String param){
        if (param == null || "".equals(param)){
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONTokener jsonTokener = new JSONTokener(param);
                    JSONObject jobject = (JSONObject) jsonTokener.nextValue();
                    // A missing savePath gives null, which is rejected before any state is
                    // changed.
                    String savePath = jobject.optString("savePath", null);
                    if (ParamValidator.IsParamInvalid(savePath)) {
                        Logger.Error("Photograph savePath can't be empty");
                        return;
                    }
                    photographParam = new PhotographParam();
                    photographParam.savePath = savePath;
                    photographParam.width = jobject.optInt("width", 0);
                    photographParam.height = jobject.optInt("height", 0);
                    photographParam.crop = jobject.optBoolean("crop", false);
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    YLActivity.GetInstance().startActivityForResult(intent, RC_CAPTURE_IMAGE);
                }catch (Throwable throwable){
                    Logger.Error("AndroidPlugin.Photograph " + throwable.toString());
                }
            }
        });
    }

}
