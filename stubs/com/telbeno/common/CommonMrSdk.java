// Stand-in for the login/pay SDK (sign-in and billing): guest sign-in for this device, no payment
// ever taken, and the ad statistics and OAID jobs started as the SDK starts them.
package com.telbeno.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telbeno.common.plugin.adstatistics.CommonMrAdSdk;
import com.telbeno.common.utils.Misc;
import com.telbeno.sdk.callback.MrCallback;
import com.telbeno.sdk.config.MrConstants;
import com.telbeno.sdk.entity.MrError;
import com.telbeno.sdk.entity.MrInitEntity;
import com.telbeno.sdk.entity.MrPayEntity;
import com.telbeno.sdk.entity.MrRoleEntity;
import com.telbeno.sdk.entity.response.ResponseLoginData;
import com.telbeno.sdk.utils.MetadataHelper;
import com.telbeno.sdk.utils.MrLogger;
import com.telbeno.sdk.utils.SharedPreferenceUtil;

import java.util.UUID;

public class CommonMrSdk {
    public static final int CODE_UNPAID = -1;
    public static final int CODE_NO_FUNCTION = -2;

    private static final CommonMrSdk INSTANCE = new CommonMrSdk();

    private MrCallback<Void> logoutListener;
    private MrCallback<Void> switchListener;
    private MrRoleEntity role;
    private int floatX, floatY;

    public static CommonMrSdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, MrInitEntity entity, MrCallback<Void> callback) {
        CommonMrAdSdk.getInstance().init(activity);
        CommonMrAdSdk.getInstance().activateApp(activity);
        Misc.obtainOaid(activity);
        callback.onSuccess(null);
    }

    /**
     * The listener is kept but this stub never calls it, so no logout or account switch reaches
     * the game from here.
     */
    public void registerLogout(Activity activity, MrCallback<Void> listener) {
        logoutListener = listener;
    }

    public void registerSwitchListener(Activity activity, MrCallback<Void> listener) {
        switchListener = listener;
    }

    /** Signs in this device's guest account, made on the first sign-in and kept. */
    public void loginWithUI(Activity activity, MrCallback<ResponseLoginData> callback) {
        String uid = SharedPreferenceUtil.getString(activity, "guest_uid");
        boolean isNew = uid == null;
        if (isNew) {
            uid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferenceUtil.putString(activity, "guest_uid", uid);
            SharedPreferenceUtil.putString(activity, "guest_token", UUID.randomUUID().toString());
        }
        String token = SharedPreferenceUtil.getString(activity, "guest_token");
        callback.onSuccess(new ResponseLoginData(uid, token, System.currentTimeMillis() / 1000, isNew));
    }

    public void logOut(Activity activity, MrCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /** No billing service stands behind this stand-in, so every order stays unpaid. */
    public void pay(Activity activity, MrPayEntity entity, MrCallback<Void> callback) {
        callback.onFail(new MrError(CODE_UNPAID, "unpaid: no billing service"));
    }

    public void sendRoleData(Activity activity, MrRoleEntity entity) {
        role = entity;
        MrLogger.d("sendRoleData " + entity);
    }

    public String getGameId(Activity activity) {
        return MetadataHelper.get(activity, "MR_GAME_ID");
    }

    public boolean hasExitGameDialog(Activity activity) {
        // Fixed true, so the game always shows this stub's own confirm dialog.
        return true;
    }

    public void showExitGameDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setFloatInitXY(Activity activity, int x, int y) {
        // Stored only; this stub shows no floating button to place.
        floatX = x;
        floatY = y;
    }

    public String getOaid(Activity activity) {
        return MrConstants.OAID != null ? MrConstants.OAID : SharedPreferenceUtil.getOaid(activity);
    }

    public boolean hasFunction(Activity activity, String name) {
        // Fixed false, and callFunction always fails with CODE_NO_FUNCTION, so every extra
        // function is absent in this stub.
        return false;
    }

    public void callFunction(Activity activity, String name, String param, MrCallback<String> callback) {
        callback.onFail(new MrError(CODE_NO_FUNCTION, "no function " + name));
    }
}
