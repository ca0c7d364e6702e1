// Stand-in for the login/pay SDK's file helper: appends notes to a file in the app's files folder.
package com.telbeno.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppFileHelper {

    /** Appends content and a line break to the file; a write error is logged. */
    public static void saveContent(Context context, String name, String content) {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), name), true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            MrLogger.e("saveContent " + name + ": " + e.getMessage());
        }
    }
}
