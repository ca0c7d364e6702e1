// Stand-in for ByteDance's channel reader (ad statistics): the channel a packer writes into the APK,
// looked for here as a META-INF/channel entry; this project's APK has none.
package com.bytedance.applog.convert.hume.readapk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {

    /** The channel, or "" when the APK has none or cannot be read. */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/channel");
            if (entry == null) return "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(apk.getInputStream(entry)))) {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
