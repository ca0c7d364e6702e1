package com.taltarex.unity.view;

import android.support.annotation.NonNull;

/**
 * Receives the answer to a permission request that YLActivity made for the SDK (request code 5125).
 */
public interface RequestPermissionListener {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
