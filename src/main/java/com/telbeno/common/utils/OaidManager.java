/*
 * Obtains the device OAID through the mdid SDK once READ_PHONE_STATE is held, using one
 * process-wide instance. obtain skips devices where metadata disables the OAID or that are
 * emulators. Without the permission, it schedules a main-thread retry every 5000 ms, limited to
 * 100 ticks in total. With the permission, it loads the native library and starts a background
 * thread that sets up the certificate and calls InitSdk. The OAID arrives in that callback and is
 * saved through Misc.setOaid. isMdidInit makes the library load and SDK init happen at most once.
 */
package com.telbeno.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telbeno.sdk.utils.MetadataHelper;
import com.telbeno.sdk.utils.MrDeviceIdUtil;
import com.telbeno.sdk.utils.MrLogger;
import com.telbeno.sdk.utils.permissions.XXPermissions;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidManager {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile OaidManager SINGLETON;
    private final Handler handler;
    private boolean hasPermission;
    /**
     * Never reset, so the 100-tick budget is shared by every obtain call that lacked the
     * permission.
     */
    private int tryCount;
    private static final int TRY_COUNT = 100;
    private static final int DELAY_MS = 5000;
    /**
     * Set before the library load, so a failure after this point is not attempted again by later
     * obtain calls.
     */
    private boolean isMdidInit;
    /**
     * Holds InitCert's result, so the certificate is loaded again only if it was not accepted.
     */
    private boolean isCertInit;
    private Activity activity;
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            tryCount++;

            if (tryCount > TRY_COUNT) {
                return;
            }

            CheckPermission();

            if (!hasPermission) {
                handler.postDelayed(this, DELAY_MS);
                return;
            }

            // obtain repeats the metadata and emulator checks with the stored activity before
            // going on.
            obtain(activity);
        }
    };

    public static OaidManager getInstance() {
        if (SINGLETON == null) {
            synchronized (OaidManager.class) {
                if (SINGLETON == null) {
                    SINGLETON = new OaidManager();
                }
            }
        }
        return SINGLETON;
    }

    private OaidManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void obtain(Activity activity) {
        try {
            MrLogger.d("start obtainOaid");
            // When OAID is disabled or the device is an emulator, nothing is scheduled and nothing
            // is stored.
            if (!MetadataHelper.isOaidEnable(activity) || MrDeviceIdUtil.isSimulator(activity)) {
                MrLogger.d("can't obtainOaid");
                return;
            }

            // Stored before the permission check because CheckPermission and the retry runnable
            // both read this field.
            this.activity = activity;

            CheckPermission();
            if (!hasPermission) {
                MrLogger.d("obtainOaid no permission, delay check");
                // Each obtain call made without the permission posts the runnable again.
                handler.postDelayed(runnable, DELAY_MS);
                return;
            }

            if (isMdidInit) return;
            isMdidInit = true;

            // The native library is loaded before any mdid call on the worker thread.
            System.loadLibrary("msaoaidsec");
            initMdidSdk(activity);

        } catch (Exception e) {
            MrLogger.e("obtainOaid error:" + e.getMessage());
        }
    }

    private void initMdidSdk(final Activity activity) {
        MrLogger.d("initMdidSdk");
        // A separate thread keeps the asset read, InitCert and InitSdk off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MrLogger.d("MdidSdkHelper.InitSdk");
                    if (!isCertInit) {
                        // For example, package "com.example.app" looks for the asset
                        // "com.example.app.cert.pem".
                        String certFileName = activity.getPackageName() + ".cert.pem";
                        String cert = loadPemFromAssetFile(activity, certFileName);
                        // A missing asset makes loadPemFromAssetFile return "", which is what
                        // InitCert then receives.
                        isCertInit = MdidSdkHelper.InitCert(activity, cert);
                    }

                    int initResult = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                        @Override
                        public void onSupport(IdSupplier idSupplier) {
                            MrLogger.d("MdidSdkHelper onSupport");
                            if (idSupplier != null && idSupplier.isSupported()) {
                                String oaid = idSupplier.getOAID();
                                String vaid = idSupplier.getVAID();
                                String aaid = idSupplier.getAAID();
                                StringBuilder builder = new StringBuilder();
                                builder.append("SDK MdidSdkHelper InitSdk:\n");
                                builder.append("OAID: " + oaid + "\n");
                                builder.append("VAID: " + vaid + "\n");
                                builder.append("AAID: " + aaid + "\n");
                                MrLogger.d(builder.toString());

                                // Misc.setOaid ignores an empty OAID, so a blank value does not
                                // replace a stored one.
                                Misc.setOaid(activity, oaid);
                            }
                        }
                    });
                    MrLogger.d("MdidSdkHelper.InitSdk " + initResult);
                    // Only the listed codes produce a log line; any other code is logged just by
                    // the line above.
                    if (initResult == 1008616) {
                        MrLogger.e("initMdidSdk error: 证书无效");
                    } else if (initResult == 1008612) {
                        MrLogger.e("initMdidSdk error: 不支持的设备");
                    } else if (initResult == 1008613) {
                        MrLogger.e("initMdidSdk error: 加配置文件出错");
                    } else if (initResult == 1008611) {
                        MrLogger.e("initMdidSdk error: 不支持的设备厂商");
                    } else if (initResult == 1008615) {
                        MrLogger.e("initMdidSdk error: SDK调用出错");
                    } else if (initResult == 1008614) {
                        MrLogger.e("initMdidSdk: 异步返回");
                    } else if(initResult == 1008610) {
                        MrLogger.e("initMdidSdk: OK");
                    }
                } catch (Throwable e) {
                    MrLogger.e("initMdidSdk error:" + e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Only the stored activity is checked. Without an activity the flag stays false, and once it
     * is true it is never checked again.
     */
    private void CheckPermission() {
        if (hasPermission) return;
        if (activity != null) {
            hasPermission = XXPermissions.isHasPermission(activity, "android.permission.READ_PHONE_STATE");
        }
    }

    /**
     * Reads the asset line by line and ends every line, including the last, with '\n'.
     * try-with-resources closes the reader and stream, and any IOException returns "".
     */
    private String loadPemFromAssetFile(Context ctx, String assetName) {
        try (InputStream in = ctx.getAssets().open(assetName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder out = new StringBuilder();

            for (String line = null; (line = reader.readLine()) != null; ) {
                out.append(line);
                out.append('\n');
            }
            return out.toString();
        } catch (IOException e) {
            MrLogger.e("loadPemFromAssetFile failed");
            return "";
        }
    }
}
