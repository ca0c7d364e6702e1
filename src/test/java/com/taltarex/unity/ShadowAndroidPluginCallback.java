/*
 * Replaces the static JNI methods of AndroidPluginCallback under Robolectric with Java bodies that
 * append {callback name, argument} to one shared list instead of calling native code.
 * ShadowHSSDKPluginCallback records into the same list, so it holds both shadows' calls in the
 * order they happened. Args filters that list by name. Nothing in this class clears the list, so
 * entries stay until a caller empties calls.
 */
package com.taltarex.unity;

import com.taltarex.unity.plugin.AndroidPluginCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's native library: records each native callback as {name, argument}.
 */
@Implements(AndroidPluginCallback.class)
public class ShadowAndroidPluginCallback {
    /**
     * Public and mutable so tests can read or clear it; each entry is a two-element array of name,
     * then argument.
     */
    public static final List<Object[]> calls = new ArrayList<>();

    /**
     * Package-private so ShadowHSSDKPluginCallback, in this package, records into the same list.
     */
    static void Record(String name, Object arg) {
        calls.add(new Object[]{name, arg});
    }

    /** The arguments of every call of that name, oldest first. */
    public static List<Object> Args(String name) {
        List<Object> args = new ArrayList<>();
        // Names are compared with equals, and a null argument is still added, so the result's size
        // counts every call of that name; for example, two OnEnterBackground calls give [null,
        // null].
        for (Object[] call : calls) if (call[0].equals(name)) args.add(call[1]);
        return args;
    }

    /**
     * Callbacks without arguments record null as their argument.
     */
    @Implementation protected static void JNIOnEnterBackground() { Record("OnEnterBackground", null); }
    @Implementation protected static void JNIOnEnterForeground(int status) { Record("OnEnterForeground", status); }
    @Implementation protected static void JNIOnTerminate() { Record("OnTerminate", null); }
    @Implementation protected static void JNIOnKeyUp(int keyCode) { Record("OnKeyUp", keyCode); }
    @Implementation protected static void JNIOnGetClipboardText(String text) { Record("OnGetClipboardText", text); }
    @Implementation protected static void JNIOnInputTextChanged(String text) { Record("OnInputTextChanged", text); }
    @Implementation protected static void JNIOnInputReturn() { Record("OnInputReturn", null); }
    @Implementation protected static void JNIOnEditDialogShow() { Record("OnEditDialogShow", null); }
    @Implementation protected static void JNIOnEditDialogHide() { Record("OnEditDialogHide", null); }
    /**
     * The two floats are joined into one string, so x = 1.5f and y = 2.0f are recorded as
     * "1.5,2.0".
     */
    @Implementation protected static void JNIOnEditDialogClick(float x, float y) { Record("OnEditDialogClick", x + "," + y); }
    /**
     * The array reference itself is stored, so later changes to that array show in the record.
     */
    @Implementation protected static void JNIOnSelectImage(String[] paths) { Record("OnSelectImage", paths); }
    @Implementation protected static void JNIOnScanQRCode(String code) { Record("OnScanQRCode", code); }
    @Implementation protected static void JNIOnGetKeyboardHeight(int height) { Record("OnGetKeyboardHeight", height); }
    @Implementation protected static void JNIOnPrintLog(String message) { Record("OnPrintLog", message); }
    @Implementation protected static void JNIOnCropImage(String path) { Record("OnCropImage", path); }
    @Implementation protected static void JNIOnPhotograph(String path) { Record("OnPhotograph", path); }
    @Implementation protected static void JNIOnNetworkChanged() { Record("OnNetworkChanged", null); }
    @Implementation protected static void JNIOnRequestPermission(String permission) { Record("OnRequestPermission", permission); }
}
