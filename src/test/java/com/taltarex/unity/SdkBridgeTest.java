/*
 * Checks the JSON that HSSDKPlugin hands to each native callback for init, guest login, logout,
 * pay and named function calls. Each test calls the plugin, then Idle, then reads the recorded
 * arguments by callback name, and Only requires exactly one call of that name. The expected values
 * follow the shown CommonMrSdk code: init reports success, loginWithUI signs in a guest kept in
 * the app's preferences, pay fails with CODE_UNPAID and callFunction fails with CODE_NO_FUNCTION.
 */
package com.taltarex.unity;

import com.taltarex.unity.plugin.HSSDKPlugin;
import com.telbeno.common.CommonMrSdk;
import com.telbeno.sdk.callback.MrCallback;
import com.telbeno.sdk.entity.MrInitEntity;
import com.telbeno.sdk.utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK bridge's jobs through HSSDKPlugin, answered by the login/pay stand-in. The bridge
 * reports the SDK's success as result 0 and its failure as result 1.
 */
public class SdkBridgeTest extends GameTestBase {

    /**
     * Parses the one argument recorded for the callback name as a JSON object; no call or a
     * repeated call fails the size check, so a duplicate delivery is caught too.
     */
    private static JSONObject Only(String name) throws Exception {
        List<Object> args = Args(name);
        assertEquals(1, args.size());
        return new JSONObject((String) args.get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void InitThenLoginAsGuestAndLogout() throws Exception {
        // initResult is static, so it is forced to -1 first; otherwise a 0 left by an earlier Init
        // in the same process would let the check below pass without this Init.
        Field initResult = HSSDKPlugin.class.getDeclaredField("initResult");
        initResult.setAccessible(true);
        initResult.setInt(null, -1);
        HSSDKPlugin.Init(new MrInitEntity());
        // The result is read with no Idle in between, so Init must set it before it returns.
        assertEquals(0, HSSDKPlugin.GetInitResult());

        HSSDKPlugin.Login();
        Idle();
        JSONObject login = Only("OnLogin");
        assertEquals(0, login.getInt("result"));
        // The uid and token must be the ones the guest sign-in saved under guest_uid and
        // guest_token; isNew is true because no guest_uid existed before this first login.
        assertEquals(SharedPreferenceUtil.getString(activity, "guest_uid"), login.getString("uid"));
        assertEquals(SharedPreferenceUtil.getString(activity, "guest_token"), login.getString("token"));
        assertTrue(login.getBoolean("isNew"));

        HSSDKPlugin.Logout();
        Idle();
        assertEquals(0, Only("OnLogout").getInt("result"));

        // A logout that the SDK itself starts goes through the listener that Init registered.
        Field listener = CommonMrSdk.class.getDeclaredField("logoutListener");
        listener.setAccessible(true);
        ((MrCallback<Void>) listener.get(CommonMrSdk.getInstance())).onSuccess(null);
        // Index 1 is the second OnLogout, after the one from the Logout call above; no Idle runs
        // first, so the listener's result is expected to be recorded synchronously.
        assertEquals(0, new JSONObject((String) Args("OnLogout").get(1)).getInt("result"));
    }

    @Test
    public void PayStaysUnpaidAndFunctionsAreMissing() throws Exception {
        HSSDKPlugin.Pay("{\"productId\":\"gem_60\",\"roleLevel\":12}");
        HSSDKPlugin.CallFunction("{\"name\":\"share\",\"param\":{\"a\":1}}");
        Idle();
        JSONObject pay = Only("OnPay");
        // A pay failure becomes result 1, with the SDK's error code and message passed along (-1
        // and "unpaid: no billing service").
        assertEquals(1, pay.getInt("result"));
        assertEquals(CommonMrSdk.CODE_UNPAID, pay.getInt("code"));
        assertTrue(pay.getString("msg").startsWith("unpaid"));
        JSONObject call = Only("OnCallFunction");
        // Here result carries the SDK's error code itself (CODE_NO_FUNCTION, -2) rather than 1,
        // and the message names the requested function.
        assertEquals(CommonMrSdk.CODE_NO_FUNCTION, call.getInt("result"));
        assertTrue(call.getString("msg").contains("share"));
    }
}
