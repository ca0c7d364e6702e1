/*
 * Static helpers for a click throttle, OAID storage and lookup, and the ad IDs used by the two
 * attribution backends. Each ad ID is cached in shared preferences. On a cache miss it is read
 * from the installed APK: through HumeSDK's channel, or from the APK's zip comment. A missing ID
 * is written to a log file and posted as an error at most once per process for each backend. Both
 * ID getters return "" instead of throwing.
 */
package com.telbeno.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.telbeno.sdk.config.MrConstants;
import com.telbeno.sdk.entity.MrError;
import com.telbeno.sdk.handler.ErrorCatchHandler;
import com.telbeno.sdk.utils.AppFileHelper;
import com.telbeno.sdk.utils.MetadataHelper;
import com.telbeno.sdk.utils.MrLogger;
import com.telbeno.sdk.utils.SharedPreferenceUtil;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;

import java.io.IOException;
import java.util.zip.ZipFile;

public class Misc {
    /**
     * One global timestamp, shared by all callers of isFastClick.
     */
    private static long lastClickTime = 0;

    /**
     * Every call updates the timestamp. With time 500, calls at 1000 ms and 1300 ms make the
     * second call return true. The first call returns false because lastClickTime starts at 0.
     */
    public static boolean isFastClick(long time) {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = ((currentTime - lastClickTime) < time);
        lastClickTime = currentTime;
        return isFastClick;
    }

    public static void setOaid(Activity activity, String oaid) {
        // Null or empty values are ignored, so a blank never overwrites a stored OAID.
        if (TextUtils.isEmpty(oaid)) return;

        MrConstants.OAID = oaid;
        SharedPreferenceUtil.saveOaid(activity, oaid);
    }

    /**
     * Permission waits and retries are handled inside OaidManager.
     */
    public static void obtainOaid(Activity activity) {
        OaidManager.getInstance().obtain(activity);
    }

    /**
     * Becomes true after the first report, so later calls with a missing ID report nothing more.
     */
    private static boolean reportToutiaoError;

    public static String getToutiaoAdId(Context context) {
        String adid = "";
        try {
            String mrAdSdkName = MetadataHelper.getMrAdSdkName(context);
            if (TextUtils.isEmpty(mrAdSdkName)) {
                return adid;
            }

            // The metadata name is compared ignoring case. Any other backend name returns "".
            if ("TouTiaoActionSDK".equalsIgnoreCase(mrAdSdkName)) {
                String toutiaoAdId = SharedPreferenceUtil.getToutiaoAdId(context);
                if (TextUtils.isEmpty(toutiaoAdId)) {
                    // On a cache miss the channel is read and saved even when empty. The isEmpty
                    // check above then triggers a fresh read on the next call.
                    toutiaoAdId = HumeSDK.getChannel(context);
                    SharedPreferenceUtil.saveToutiaoAdId(context, toutiaoAdId);
                }

                if (TextUtils.isEmpty(toutiaoAdId) && !reportToutiaoError) {
                    reportToutiaoError = true;
                    AppFileHelper.saveContent(context, MrConstants.getLogcatAppSaveFileName(), "Misc getToutiaoAdId is null");
                    ErrorCatchHandler.getInstance().postService(new MrError(-1, "ToutiaoAdId is null"), "ToutiaoAdId");
                }
                // A null ID leaves adid as "".
                if (toutiaoAdId != null) {
                    adid = toutiaoAdId;
                }
            }
        } catch (Throwable e) {
        }
        return adid;
    }

    private static boolean reportGDTError;

    public static String getGDTAdId(Context context) {
        String adid = "";
        try {
            String mrAdSdkName = MetadataHelper.getMrAdSdkName(context);
            if (TextUtils.isEmpty(mrAdSdkName)) {
                return adid;
            }

            if ("MrGDTActionSDK".equalsIgnoreCase(mrAdSdkName)) {
                String gdtAdId = SharedPreferenceUtil.getGDTAdId(context);
                if (TextUtils.isEmpty(gdtAdId)) {
                    // The zip comment is read only on a cache miss.
                    String zipComment = Misc.GetZipComment(context);
                    if (!TextUtils.isEmpty(zipComment)) {

                        MrLogger.e("GDT Apk ZipComment " + zipComment);
                        // The ID is the text before the first "-". For example, the comment
                        // "12345-abc" gives "12345". A comment with no "-", or one starting with
                        // "-", gives nothing.
                        int pos = zipComment.indexOf("-");
                        if (pos > 0) {
                            gdtAdId = zipComment.substring(0, pos);
                            SharedPreferenceUtil.saveGDTAdId(context, gdtAdId);
                        }
                    }
                }

                if (TextUtils.isEmpty(gdtAdId) && !reportGDTError) {
                    reportGDTError = true;
                    AppFileHelper.saveContent(context, MrConstants.getLogcatAppSaveFileName(), "Misc getGDTAdId is null");
                    ErrorCatchHandler.getInstance().postService(new MrError(-1, "GDTAdId is null"), "GDTAdId");
                }
                if (gdtAdId != null) {
                    adid = gdtAdId;
                }
            }
        } catch (Throwable e) {
        }
        return adid;
    }

    /**
     * Opens the installed APK at sourceDir and returns its zip comment. Returns null when the
     * archive has no comment or cannot be read.
     */
    public static String GetZipComment(Context context) {
        String szComment = null;
        String filename = context.getApplicationInfo().sourceDir;
        ZipFile f = null;
        try {
            f = new ZipFile(filename);
            szComment = f.getComment();

        } catch (IOException e) {
            MrLogger.e("GetZipComment: " + e.getMessage());
        } finally {
            // Closing happens in finally so the archive is released on both the success and error
            // paths.
            try {
                if (f != null)
                    f.close();
            } catch (IOException e) {
                MrLogger.e("GetZipComment: " + e.getMessage());
            }
        }

        return szComment;
    }
}
