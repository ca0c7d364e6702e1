package com.taltarex.unity;

import com.taltarex.unity.plugin.AndroidPlugin;
import com.taltarex.unity.plugin.HSSDKPlugin;
import com.telbeno.sdk.entity.MrInitEntity;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/**
 * The start: plays the game's part on a running YLActivity (launched from the manifest with a deep
 * link by GameTestBase) and prints each result and each callback the game received.
 * Run with: mvn -q test -Dtest=GameHostExample
 */
public class GameHostExample extends GameTestBase {

    @Test
    public void Run() {
        Print("GetAppLaunchInfo", AndroidPlugin.GetAppLaunchInfo());
        Print("GetDeviceInfo", AndroidPlugin.GetDeviceInfo());
        String qrPath = new File(activity.getFilesDir(), "qr.jpg").getAbsolutePath();
        Print("CreateQRCode", AndroidPlugin.CreateQRCode("{\"savePath\":\"" + qrPath + "\",\"text\":\"hello game\"}")
                + " -> " + qrPath + " (" + new File(qrPath).length() + " bytes)");
        AndroidPlugin.SetClipboardText("copied by the game");
        AndroidPlugin.GetClipboardText();
        HSSDKPlugin.Init(new MrInitEntity());
        Print("GetInitResult", HSSDKPlugin.GetInitResult());
        HSSDKPlugin.Login();
        Idle();
        System.out.println("Callbacks the game received:");
        for (Object[] call : ShadowAndroidPluginCallback.calls) {
            Object arg = call[1] instanceof Object[] ? Arrays.toString((Object[]) call[1]) : call[1];
            System.out.println("  " + call[0] + (arg == null ? "" : "(" + arg + ")"));
        }
    }

    private static void Print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
