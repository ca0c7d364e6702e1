/*
 * Runs the ad statistics code, the APK-derived ad ids, the fast-click check and the OAID fetch
 * under Robolectric on a bare Activity, with package meta-data patched per test through SetMeta.
 * Event tests read what reached AppLog through AppLog.getEvents, which SetUp empties. Time-based
 * tests move the main looper's clock with idleFor instead of waiting, while the OAID test polls
 * MrConstants.OAID in real time.
 */
package com.telbeno.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.taltarex.unity.plugin.HSSDKPlugin;
import com.telbeno.common.plugin.adstatistics.CommonMrAdSdk;
import com.telbeno.common.utils.Misc;
import com.telbeno.common.utils.OaidManager;
import com.telbeno.sdk.config.MrConstants;
import com.telbeno.sdk.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad statistics through CommonMrAdSdk and TouTiaoActionSDK, the APK's ad id, and the OAID job. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdStatisticsTest {
    private Application app;
    private Activity activity;

    @Before
    public void SetUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppLog keeps its events in a static list, which is emptied here so each test counts only
        // its own events.
        AppLog.getEvents().clear();
    }

    /**
     * Edits the meta-data of the package info that the shadow package manager serves, so code
     * reading manifest meta-data sees the new value; metaData must already exist, since putString
     * on null throws.
     */
    private void SetMeta(String key, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * Grants READ_PHONE_STATE, the permission that the first test shows the ad statistics calls
     * waiting for.
     */
    private void GrantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void EventsWaitForPhoneStateThenReplayInOrder() {
        SetMeta("MR_OAID_ENABLE", "false"); // the OAID can then come only from AppLog's observer
        CommonMrAdSdk sdk = CommonMrAdSdk.getInstance();
        sdk.init(activity);
        sdk.activateApp(activity);
        sdk.startApp(activity);
        sdk.registerEvent(activity);
        sdk.payEvent(activity, "{\"price\":6}");
        sdk.payEvent(activity, "{\"price\":0}");
        // Ten seconds of looper time pass without the permission, and no event may reach AppLog
        // yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AppLog.getEvents().isEmpty());

        GrantPhoneState();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> events = AppLog.getEvents();
        // Five calls give four events, because the payEvent with price 0 adds no purchase; the
        // other four keep their call order.
        assertEquals(4, events.size());
        assertEquals("active_app", events.get(0));
        assertEquals("startApp", events.get(1));
        assertTrue(events.get(2).startsWith("register "));
        assertTrue(events.get(3), events.get(3).startsWith("purchase ") && events.get(3).contains("\"currency_amount\":6"));
        String[] msaOaid = new String[1];
        // Reads the OAID straight from MdidSdkHelper and compares it with the one saved in
        // preferences, which with MR_OAID_ENABLE off could only have come through AppLog's OAID
        // observer.
        MdidSdkHelper.InitSdk(app, false, supplier -> msaOaid[0] = supplier.getOAID());
        assertEquals(msaOaid[0], SharedPreferenceUtil.getOaid(activity));
    }

    @Test
    public void UnknownAdSdkMakesEveryCallANoOp() {
        GrantPhoneState();
        CommonMrAdSdk sdk = CommonMrAdSdk.getInstance();
        // init runs once with the default meta-data, then again after MR_AD_SDK_NAME names no
        // known SDK; every later call must then add no event, even with the permission granted.
        sdk.init(activity);
        SetMeta("MR_AD_SDK_NAME", "NoSuchSDK");
        sdk.init(activity);
        sdk.activateApp(activity);
        sdk.startApp(activity);
        sdk.registerEvent(activity);
        sdk.payEvent(activity, "{\"price\":6}");
        sdk.setUserUniqueID("u1");
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onDestroy(activity);
        // 0 is PackageManager.PERMISSION_GRANTED for the one permission.
        sdk.onRequestPermissionsResult(activity, 1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        sdk.setPrivacyStatus(true);
        assertTrue(AppLog.getEvents().isEmpty());
    }

    @Test
    public void GdtAdIdIsTheApkCommentBeforeTheDash() throws Exception {
        SetMeta("MR_AD_SDK_NAME", "MrGDTActionSDK");
        File apk = new File(app.getCacheDir(), "game.apk");
        // Writes a one-entry zip with the archive comment "12345-abc" and points sourceDir at it;
        // getGDTAdId must keep the part before the dash, "12345".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("12345-abc");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("12345", Misc.getGDTAdId(app));
    }

    @Test
    public void FastClicksAndAMissingToutiaoAdIdReportedOnce() throws Exception {
        // The first call's result is ignored, and the second, made at once, must count as fast
        // within 1000 ms. Once idleFor moves the clock two seconds on, a call is no longer fast.
        Misc.isFastClick(1000);
        assertTrue(Misc.isFastClick(1000));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Misc.isFastClick(1000));

        // With no Toutiao ad id both calls give "", but the notes file holds the problem line only
        // once, so a repeat call does not note it again.
        assertEquals("", Misc.getToutiaoAdId(app));
        assertEquals("", Misc.getToutiaoAdId(app));
        File notes = new File(app.getFilesDir(), MrConstants.getLogcatAppSaveFileName());
        assertEquals("Misc getToutiaoAdId is null\n", new String(Files.readAllBytes(notes.toPath())));
    }

    @Test
    public void ObtainOaidWithPhoneStateSetsTheOaid() throws Exception {
        // Clears OaidManager's SINGLETON and MrConstants.OAID so this test sees a fresh fetch, not
        // a value left by an earlier test.
        Field singleton = OaidManager.class.getDeclaredField("SINGLETON");
        singleton.setAccessible(true);
        singleton.set(null, null);
        MrConstants.OAID = null;
        GrantPhoneState();
        Misc.obtainOaid(activity);
        // Checks MrConstants.OAID every 50 ms for at most 100 rounds, about five seconds of real
        // time, by sleeping the test thread instead of idling the looper.
        for (int i = 0; i < 100 && MrConstants.OAID == null; i++) Thread.sleep(50);
        assertNotNull(MrConstants.OAID);
        // The same OAID must then be in preferences and be what HSSDKPlugin.GetOaid returns.
        assertEquals(MrConstants.OAID, SharedPreferenceUtil.getOaid(activity));
        assertEquals(MrConstants.OAID, HSSDKPlugin.GetOaid());
    }
}
