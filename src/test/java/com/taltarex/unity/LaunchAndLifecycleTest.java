/*
 * Checks what the game sees of its own launch and lifecycle: deep-link data parsed into launch
 * info, background and foreground changes, key presses, termination, and the answers to a
 * permission request. Each case drives the activity controller or calls the activity's handlers
 * directly, then idles the main looper so the posted callbacks can be counted.
 */
package com.taltarex.unity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.taltarex.unity.plugin.AndroidPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAndLifecycleTest extends GameTestBase {

    @Test
    public void DeepLinksBecomeLaunchInfo() throws Exception {
        JSONObject info = new JSONObject(AndroidPlugin.GetAppLaunchInfo());
        assertEquals("taltarexgame", info.getString("scheme"));
        assertEquals("open", info.getString("host"));
        assertEquals("/level", info.getString("path"));
        assertEquals("id=7", info.getString("query"));
        assertEquals("7", info.getJSONObject("args").getString("id"));

        // A new intent with data replaces the launch info. With no path in the link the path field
        // is empty, and each query pair becomes a string entry under args.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("taltarexgame://invite?from=ann&room=2")));
        assertEquals("{\"scheme\":\"taltarexgame\",\"host\":\"invite\",\"path\":\"\",\"query\":\"from=ann&room=2\","
                + "\"args\":{\"from\":\"ann\",\"room\":\"2\"}}", AndroidPlugin.GetAppLaunchInfo());
        // An intent without data leaves the earlier launch info in place, so the invite link is
        // still reported.
        controller.newIntent(new Intent(activity, YLActivity.class));
        assertTrue(AndroidPlugin.GetAppLaunchInfo().contains("invite"));
    }

    @Test
    public void LifecycleAndKeysReachTheGame() {
        controller.pause().stop();
        Idle();
        assertEquals(1, Args("OnEnterBackground").size());
        // 90.5 seconds in the background are reported to the foreground callback as 90, so the
        // fraction of a second is dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(90500));
        controller.restart().start().resume();
        Idle();
        assertEquals(Collections.singletonList((Object) 90), Args("OnEnterForeground"));

        // onKeyUp returns false for the back key, which leaves it to default handling, while the
        // key code still goes to the game.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Idle();
        assertEquals(Collections.singletonList((Object) KeyEvent.KEYCODE_BACK), Args("OnKeyUp"));

        controller.pause().stop().destroy();
        Idle();
        assertEquals(1, Args("OnTerminate").size());
        // Destroy clears the static instance as well as reporting termination.
        assertEquals(null, YLActivity.GetInstance());
    }

    @Test
    public void RequestPermissionReportsEachAnswer() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        AndroidPlugin.RequestPermission("{\"permissions\":[\"" + permissions[0] + "\",\"" + permissions[1] + "\"]}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(YLActivity.PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);

        // The first answer carries one result for two permissions and is expected to produce no
        // callback. Only the complete answer is reported, as a JSON map from each permission to
        // whether it was granted.
        activity.onRequestPermissionsResult(5124, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(5124, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Idle();
        assertEquals(Arrays.asList((Object) ("{\"" + permissions[0] + "\":true,\"" + permissions[1] + "\":false}")),
                Args("OnRequestPermission"));
    }
}
