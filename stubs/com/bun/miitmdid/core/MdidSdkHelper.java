// Stand-in for the MSA OAID SDK (device identifiers): ids made once for this device and kept in
// the app's preferences, answered synchronously.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** True when a certificate was given. */
    public static boolean InitCert(Context context, String cert) {
        return !TextUtils.isEmpty(cert);
    }

    public static int InitSdk(final Context context, boolean logOn, IIdentifierListener listener) {
        if (logOn) Log.d("MdidSdkHelper", "InitSdk");
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() { return true; }
            public String getOAID() { return id(context, "oaid"); }
            public String getVAID() { return id(context, "vaid"); }
            public String getAAID() { return id(context, "aaid"); }
        });
        return 1008610; // the ids were given to the listener
    }

    private static synchronized String id(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("msa_ids", Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
