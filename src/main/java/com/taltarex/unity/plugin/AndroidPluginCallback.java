/*
 * Forwards events from the Java side of the app into native code through JNI. Each public method
 * checks that the native library is loaded, then hands its native call to runOnUiThread on the
 * activity from YLActivity.GetInstance(), so every native handler runs on that activity's UI
 * thread. Called from another thread, the call is queued and runs later; called on the UI thread,
 * it runs at once. Arguments are captured as final locals, and when the library is not loaded the
 * event is dropped, not queued.
 */
package com.taltarex.unity.plugin;

import com.taltarex.unity.YLActivity;

public class AndroidPluginCallback {

    /**
     * These native methods are bound when the native library loads; calling one before that throws
     * UnsatisfiedLinkError, which the IsLibraryLoaded guard in each public wrapper keeps from
     * happening.
     */
    private static native void JNIOnEnterBackground();

    private static native void JNIOnEnterForeground(int status);

    private static native void JNIOnTerminate();

    private static native void JNIOnKeyUp(int keyCode);

    private static native void JNIOnGetClipboardText(String text);

    private static native void JNIOnInputTextChanged(String text);

    private static native void JNIOnInputReturn();

    private static native void JNIOnEditDialogShow();

    private static native void JNIOnEditDialogHide();

    private static native void JNIOnEditDialogClick(float x, float y);

    /**
     * Receives the Java array reference itself, so native code sees whatever elements the array
     * holds when the runnable runs.
     */
    private static native void JNIOnSelectImage(String[] paths);

    private static native void JNIOnScanQRCode(String code);

    private static native void JNIOnGetKeyboardHeight(int height);

    private static native void JNIOnPrintLog(String message);

    private static native void JNIOnCropImage(String path);

    private static native void JNIOnPhotograph(String path);

    private static native void JNIOnNetworkChanged();

    private static native void JNIOnRequestPermission(String permission);

    /**
     * Every wrapper below follows this pattern. The check runs on the caller's thread at call
     * time, so an event raised before the library loads is lost rather than delivered later.
     */
    public static void OnEnterBackground() {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnEnterBackground();
                }
            });
        }
    }

    /**
     * status is captured as a final local so the anonymous Runnable can still use it after this
     * method has returned.
     */
    public static void OnEnterForeground(final int status) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnEnterForeground(status);
                }
            });
        }
    }

    /**
     * Returns without waiting, so when called off the UI thread JNIOnTerminate runs only after
     * this method has returned.
     */
    public static void OnTerminate() {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnTerminate();
                }
            });
        }
    }

    public static void OnKeyUp(final int keyCode) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnKeyUp(keyCode);
                }
            });
        }
    }

    /**
     * text is passed exactly as given, null included, because nothing here checks it.
     */
    public static void OnGetClipboardText(final String text) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnGetClipboardText(text);
                }
            });
        }
    }

    public static void OnInputTextChanged(final String text) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnInputTextChanged(text);
                }
            });
        }
    }

    public static void OnInputReturn() {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnInputReturn();
                }
            });
        }
    }

    public static void OnEditDialogShow() {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnEditDialogShow();
                }
            });
        }
    }

    public static void OnEditDialogHide() {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnEditDialogHide();
                }
            });
        }
    }

    /**
     * The coordinates reach native code unchanged, with no scaling or rounding.
     */
    public static void OnEditDialogClick(final float x, final float y) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnEditDialogClick(x, y);
                }
            });
        }
    }

    /**
     * The array is read by native code when the runnable runs, not at this call, so changes the
     * caller makes in between can be seen.
     */
    public static void OnSelectImage(final String[] paths) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnSelectImage(paths);
                }
            });
        }
    }

    public static void OnScanQRCode(final String code) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnScanQRCode(code);
                }
            });
        }
    }

    public static void OnGetKeyboardHeight(final int height) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnGetKeyboardHeight(height);
                }
            });
        }
    }

    /**
     * Log messages also go through the UI thread, so they arrive in order with the other events
     * posted from the same thread.
     */
    public static void OnPrintLog(final String message) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnPrintLog(message);
                }
            });
        }
    }

    public static void OnCropImage(final String path) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnCropImage(path);
                }
            });
        }
    }

    public static void OnPhotograph(final String path) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnPhotograph(path);
                }
            });
        }
    }

    /**
     * Carries no data; the event only signals that a change happened.
     */
    public static void OnNetworkChanged() {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnNetworkChanged();
                }
            });
        }
    }

    /**
     * The permission string is forwarded unchanged.
     */
    public static void OnRequestPermission(final String permission) {
        if (AndroidPlugin.IsLibraryLoaded()) {
            YLActivity.GetInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JNIOnRequestPermission(permission);
                }
            });
        }
    }
}
