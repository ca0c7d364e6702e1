/*
 * Finds how far display cutouts reach into each screen edge, in pixels, and caches the results in
 * static fields. Each getter calls Process. On its first run, Process tries a chain of
 * vendor-specific probes for API 26 and 27, then the platform DisplayCutout insets for API 28 and
 * later. The first probe that succeeds sets isChecked, and every later probe then returns at once.
 * Process also sets isChecked at the end, so probing is not repeated, and edges that no probe
 * filled stay 0.
 */
package com.taltarex.unity.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;

import com.taltarex.unity.YLActivity;

import java.lang.reflect.Method;

public class ScreenAdapter {
    /**
     * Set by the first successful probe and by Process at the end of its run; once true, no probe
     * runs again, even after a rotation.
     */
    private static boolean isChecked;
    /**
     * Edge sizes in pixels; in landscape the vendor probes store the same value in left and right,
     * and in portrait only in top.
     */
    private static int left;
    private static int right;
    private static int top;
    private static int bottom;

    /**
     * 获取屏幕左侧边缘。
     *
     * @return px。
     */
    public static int GetScreenLeftEdge() {
        Process();
        return left;
    }

    /**
     * 获取屏幕右侧边缘。
     *
     * @return px。
     */
    public static int GetScreenRightEdge() {
        Process();
        return right;
    }

    /**
     * 获取屏幕顶部边缘。
     *
     * @return px。
     */
    public static int GetScreenTopEdge() {
        Process();
        return top;
    }

    /**
     * 获取屏幕底部边缘。
     *
     * @return px。
     */
    public static int GetScreenBottomEdge() {
        Process();
        return bottom;
    }

    /**
     * Probe order matters, because a probe that sets isChecked stops all the ones after it.
     */
    public static void Process() {
        if (isChecked) {
            return;
        }
        boolean isLandscape = YLActivity.GetInstance().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ProcessXiaomi(YLActivity.GetInstance(), isLandscape);
        ProcessHuawei(YLActivity.GetInstance(), isLandscape);
        ProcessOppo(YLActivity.GetInstance(), isLandscape);
        ProcessVivo(YLActivity.GetInstance(), isLandscape);
        ProcessCommon(YLActivity.GetInstance(), isLandscape);
        isChecked = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void ProcessXiaomi(Activity activity, boolean isLandscape) {
        if (isChecked) {
            return;
        }
        // The vendor probes only run on API 26 and 27; from API 28 ProcessCommon reads the
        // platform insets instead.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            return;
        }
        // skip when there is no notch or the notch area is blacked out
        if (SystemPropertiesProxy.GetInt(activity, "ro.miui.notch", 0) != 1
                || Settings.Global.getInt(activity.getContentResolver(),
                "force_black", 0) == 1) {
            return;
        }
        // Reflection or resource failures are swallowed, leaving the edges unchanged for the next
        // probe.
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activity.getWindow(), 0x00000100 | 0x00000400);
            // The notch height comes from a system dimen resource, and isChecked is set only when
            // that resource exists.
            final int resourceId = activity.getResources().getIdentifier(
                    "notch_height", "dimen", "android");
            if (resourceId > 0) {
                final int val = activity.getResources().getDimensionPixelSize(
                        resourceId);
                if (isLandscape) {
                    left = right = val;
                } else {
                    top = val;
                }
                isChecked = true;
            }
        } catch (Exception exception) {
        }
    }

    private static void ProcessHuawei(Activity activity, boolean isLandscape) {
        if (isChecked) {
            return;
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class clazz = classLoader
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The helper methods are invoked through reflection; a missing class throws, the
            // exception is swallowed, and control passes to the next probe.
            Boolean hasNotch = (Boolean) clazz.getMethod("hasNotchInScreen")
                    .invoke(clazz);
            // Unlike the other vendor probes, a negative answer here sets isChecked, so the
            // remaining vendor probes are skipped.
            if (!hasNotch) {
                isChecked = true;
                return;
            }
            int[] rect = (int[]) clazz.getMethod("getNotchSize").invoke(clazz);
            if (isLandscape) {
                // Element 1 of the returned array is used as the notch size in both orientations.
                left = right = rect[1];
            } else {
                top = rect[1];
            }
            isChecked = true;
        } catch (Exception e) {
        }
    }

    private static void ProcessOppo(Activity activity, boolean isLandscape) {
        if (isChecked) {
            return;
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            boolean hasNotch = activity
                    .getPackageManager()
                    .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (!hasNotch) {
                return;
            }
            // After brackets are dropped and colons turned into commas, fields 1 and 3 are parsed
            // as integers, and their absolute difference is the notch size; a short array or a
            // non-numeric field ends in the catch with the edges unchanged.
            String[] screen = SystemPropertiesProxy.Get(activity,
                    "ro.oppo.screen.heteromorphism").replace("[", "").replace("]", "")
                    .replace(":", ",").split(",");
            int notchStart = Integer.parseInt(screen[1]);
            int notchEnd = Integer.parseInt(screen[3]);
            if (isLandscape) {
                left = right = Math.abs(notchEnd - notchStart);
            } else {
                top = Math.abs(notchEnd - notchStart);
            }
            isChecked = true;
        } catch (Exception exception) {
            return;
        }
    }

    private static void ProcessVivo(Activity activity, boolean isLandscape) {
        if (isChecked) {
            return;
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            ClassLoader loader = activity.getClassLoader();
            Class classType = loader.loadClass("com.util.FtFeature");
            boolean hasNotch = (Boolean) classType.getMethod("isFeatureSupport",
                    int.class).invoke(classType, 0x00000020);
            if (!hasNotch) {
                return;
            }
            // A supported feature is treated as a fixed 32 dp notch, converted to pixels and
            // rounded: density 2.0 gives 64, and density 1.33 gives (int)(42.56 + 0.5) = 43.
            float density = activity.getResources().getDisplayMetrics().density;
            if (isLandscape) {
                left = right = (int) (32 * density + 0.5f);
            } else {
                top = (int) (32 * density + 0.5f);
            }
            isChecked = true;
        } catch (Exception exception) {
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void ProcessCommon(final Activity activity, boolean isLandscape) {
        if (isChecked) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // The insets are read in a Runnable posted to the decor view, so the fields change only
        // when it runs on the UI thread, after Process has returned and set isChecked; getters
        // called before then see 0.
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {

            @Override
            public void run() {
                DisplayCutout displayCutout = decorView.getRootWindowInsets()
                        .getDisplayCutout();
                if (displayCutout != null) {
                    // 安全区距离屏幕左边边的距离 单位:px
                    left = displayCutout.getSafeInsetLeft();
                    // 安全区距离屏幕右边边的距离 单位:px
                    right = displayCutout.getSafeInsetRight();
                    // 安全区距离屏幕顶部的距离 单位:px
                    top = displayCutout.getSafeInsetTop();
                    // 安全区距离屏幕底部的距离 单位:px
                    bottom = displayCutout.getSafeInsetBottom();
                    // Left and right become the larger of the two insets, e.g. 0 and 80 both
                    // become 80, which matches the symmetric values the vendor probes store.
                    left = right = Math.max(left, right);
                }
            }
        });
    }

}
