/*
 * Connects game code to the CommonMrSdk singleton and reports SDK outcomes back through
 * HSSDKPluginCallback as JSON strings. Init starts the SDK and registers the logout and
 * account-switch listeners only after it succeeds, keeping the outcome in the static initResult
 * that GetInitResult returns. Login, Logout, Pay, LogRole, ShowExitDialog, SetFloatXY and
 * CallFunction post their work to the activity's UI thread, parse any JSON parameter there and
 * hand replies to SDK callbacks. Reply objects carry "result" as 0 or 1, plus "code" and "msg" on
 * failure when an error is given, except for CallFunction failures.
 */
package com.taltarex.unity.plugin;

import android.text.TextUtils;

import com.telbeno.common.CommonMrSdk;
import com.telbeno.sdk.callback.MrCallback;
import com.telbeno.sdk.entity.MrError;
import com.telbeno.sdk.entity.MrInitEntity;
import com.telbeno.sdk.entity.MrPayEntity;
import com.telbeno.sdk.entity.MrRoleEntity;
import com.telbeno.sdk.entity.response.ResponseLoginData;
import com.taltarex.unity.YLActivity;
import com.taltarex.unity.util.Logger;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HSSDKPlugin {

    /**
     * Values written to the "result" key of the success and failure JSON built here; CallFunction
     * failures put the SDK error code there instead.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = 1;
    /**
     * Init outcome shared with GetInitResult: -1 until the SDK reports back, and it stays -1 if
     * Init received a null entity; afterwards it is CODE_SUCCESS or CODE_FAILED.
     */
    private static int initResult = -1;

    /**
     * Runs on the calling thread, unlike the posted actions here; a null entity returns at once
     * without touching the SDK.
     */
    public static void Init(MrInitEntity entity) {
        if (entity == null) {
            return;
        }
        CommonMrSdk.getInstance().init(YLActivity.GetInstance(), entity, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                initResult = CODE_SUCCESS;

                // Built the same way as the callback in Logout, so events from this registered
                // listener and replies to Logout reach OnLogout in one JSON shape, e.g.
                // {"result":0} or {"result":1,"code":...,"msg":...}.
                MrCallback<Void> logout_cb = new MrCallback<Void>() {
                    @Override
                    public void onSuccess(Void var) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", CODE_SUCCESS);
                            HSSDKPluginCallback.OnLogout(obj.toString());
                        } catch (Exception e) {
                            Logger.Error("HSSDKPlugin.logoutSuccess " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(MrError error) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", CODE_FAILED);
                            // Without an MrError, only {"result":1} is sent.
                            if (error != null) {
                                obj.put("code", error.getCode());
                                obj.put("msg", error.getMsg());
                            }
                            HSSDKPluginCallback.OnLogout(obj.toString());
                        } catch (Exception e) {
                            Logger.Error("HSSDKPlugin.logoutFail " + e.getMessage());
                        }
                    }
                };
                // Only a successful switch notification is forwarded, with no payload; onFail is
                // empty, so a failed switch produces no callback.
                MrCallback<Void> switch_cb = new MrCallback<Void>() {
                    @Override
                    public void onSuccess(Void var) {
                        Logger.Log("switchCallback call");
                        HSSDKPluginCallback.OnSwitchRequest();
                    }

                    @Override
                    public void onFail(MrError error) {
                    }
                };
                // Registration happens only on the init success path, so after a failed init no
                // logout or switch events reach the game.
                Logger.Log("register switchCallback");
                CommonMrSdk.getInstance().registerLogout(YLActivity.GetInstance(), logout_cb);
                CommonMrSdk.getInstance().registerSwitchListener(YLActivity.GetInstance(), switch_cb);
            }

            @Override
            public void onFail(MrError error) {
                // No listeners are registered and no callback is sent here; the game learns of the
                // failure only by polling GetInitResult.
                initResult = CODE_FAILED;
            }
        });
    }

    /**
     * A polled value, not an event: -1 means no outcome yet, 0 success, 1 failure.
     */
    public static int GetInitResult() {
        return initResult;
    }

    /**
     * Shows the SDK login UI from the UI thread; each SDK reply becomes one OnLogin call unless
     * building the JSON throws, in which case it is only logged.
     */
    public static void Login() {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonMrSdk.getInstance().loginWithUI(YLActivity.GetInstance(), new MrCallback<ResponseLoginData>() {
                    @Override
                    public void onSuccess(ResponseLoginData data) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", CODE_SUCCESS);
                            // A null data still yields {"result":0}, and because org.json removes
                            // a key whose value is null, a null field such as the token is left
                            // out of the string rather than written as null.
                            if (data != null) {
                                obj.put("token", data.getLoginToken());
                                obj.put("uid", data.getUid());
                                obj.put("time", data.getTime());
                                obj.put("vsign", data.getVsign());
                                obj.put("userName", data.getUsername());
                                obj.put("userType", data.getUserType());
                                obj.put("isNew", data.isNew());
                                obj.put("phone", data.getPhone());
                            }
                            HSSDKPluginCallback.OnLogin(obj.toString());
                        } catch (Exception e) {
                            Logger.Error("HSSDKPlugin.loginSuccess " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(MrError error) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", CODE_FAILED);
                            if (error != null) {
                                obj.put("code", error.getCode());
                                obj.put("msg", error.getMsg());
                            }
                            HSSDKPluginCallback.OnLogin(obj.toString());
                        } catch (Exception e) {
                            Logger.Error("HSSDKPlugin.loginFail " + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the SDK to log out from the UI thread; the reply reaches OnLogout in the same JSON
     * shape as the listener registered in Init.
     */
    public static void Logout() {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MrCallback<Void> callback = new MrCallback<Void>() {
                    @Override
                    public void onSuccess(Void var) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", CODE_SUCCESS);
                            HSSDKPluginCallback.OnLogout(obj.toString());
                        } catch (Exception e) {
                            Logger.Error("HSSDKPlugin.logoutSuccess " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(MrError error) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", CODE_FAILED);
                            if (error != null) {
                                obj.put("code", error.getCode());
                                obj.put("msg", error.getMsg());
                            }
                            HSSDKPluginCallback.OnLogout(obj.toString());
                        } catch (Exception e) {
                            Logger.Error("HSSDKPlugin.logoutFail " + e.getMessage());
                        }
                    }
                };
                CommonMrSdk.getInstance().logOut(YLActivity.GetInstance(), callback);
            }
        });
    }

    /**
     * param must be the text of a JSON object; an array or malformed text throws inside the
     * runnable and is only logged by the outer catch, so OnPay is not called for it.
     */
    public static void Pay(final String param) {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = (JSONObject) new JSONTokener(param).nextValue();
                    // Missing keys take the opt defaults: "" for strings, 0 for exchangeRate and
                    // NaN for roleBalance. Values are coerced, e.g. "roleLevel":30 becomes "30",
                    // "roleBalance":"12.5" becomes 12.5f and "exchangeRate":"100" becomes 100.
                    String productId = json.optString("productId");
                    String productDesc = json.optString("productDesc");
                    String uid = json.optString("uid");
                    String roleId = json.optString("roleId");
                    String roleName = json.optString("roleName");
                    String roleLevel = json.optString("roleLevel");
                    String roleVipLevel = json.optString("roleVipLevel");
                    String roleFightValue = json.optString("roleFightValue");
                    float roleBalance = (float) json.optDouble("roleBalance");
                    String partyName = json.optString("partyName");
                    String extraData = json.optString("extraData");
                    String serverId = json.optString("serverId");
                    String serverName = json.optString("serverName");
                    String gameCno = json.optString("gameCno");
                    String channel = json.optString("channel");
                    String notifyUrl = json.optString("notifyUrl");
                    int exchangeRate = json.optInt("exchangeRate");
                    String currencyName = json.optString("currencyName");
                    MrPayEntity entity = new MrPayEntity();
                    entity.setProductid(productId);
                    entity.setProductDesc(productDesc);
                    entity.setUid(uid);
                    entity.setRoleid(roleId);
                    entity.setRolename(roleName);
                    entity.setRolelevel(roleLevel);
                    entity.setRoleVip(roleVipLevel);
                    entity.setFightValue(roleFightValue);
                    entity.setRoleBalance(roleBalance);
                    entity.setPartyName(partyName);
                    entity.setExtradata(extraData);
                    entity.setServerid(serverId);
                    entity.setServerName(serverName);
                    entity.setGamecno(gameCno);
                    entity.setChannel(channel);
                    entity.setNotifyurl(notifyUrl);
                    entity.setExchangeRate(exchangeRate);
                    entity.setCurrencyName(currencyName);
                    // Success sends {"result":0}; failure sends result 1 with the SDK's code and
                    // msg when an error object is present.
                    CommonMrSdk.getInstance().pay(YLActivity.GetInstance(), entity, new MrCallback<Void>() {
                        @Override
                        public void onSuccess(Void var) {
                            try {
                                JSONObject payObj = new JSONObject();
                                payObj.put("result", CODE_SUCCESS);
                                HSSDKPluginCallback.OnPay(payObj.toString());
                            } catch (Exception e) {
                                Logger.Error("HSSDKPlugin.paySuccess " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(MrError error) {
                            try {
                                JSONObject payObj = new JSONObject();
                                payObj.put("result", CODE_FAILED);
                                if (error != null) {
                                    payObj.put("code", error.getCode());
                                    payObj.put("msg", error.getMsg());
                                }
                                HSSDKPluginCallback.OnPay(payObj.toString());
                            } catch (Exception e) {
                                Logger.Error("HSSDKPlugin.payFail " + e.getMessage());
                            }
                        }
                    });

                } catch (Exception e) {
                    Logger.Error("HSSDKPlugin.Pay " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends role data to the SDK with no reply to the game, and parse failures are only logged;
     * missing strings become "" and a missing roleBalance becomes NaN, as in Pay.
     */
    public static void LogRole(final String param) {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = (JSONObject) new JSONTokener(param).nextValue();
                    String roleId = json.optString("roleId");
                    String serverId = json.optString("serverId");
                    String serverName = json.optString("serverName");
                    String roleName = json.optString("roleName");
                    String roleLevel = json.optString("roleLevel");
                    String roleVipLevel = json.optString("roleVipLevel");
                    String roleFightValue = json.optString("roleFightValue");
                    float roleBalance = (float) json.optDouble("roleBalance");
                    String partyName = json.optString("partyName");
                    // type is passed to the SDK as plain text, with no check against any set of
                    // values.
                    String type = json.optString("type");
                    MrRoleEntity entity = new MrRoleEntity();
                    entity.setRoleid(roleId);
                    entity.setServerId(serverId);
                    entity.setServerName(serverName);
                    entity.setRoleName(roleName);
                    entity.setRoleLevel(roleLevel);
                    entity.setVipLevel(roleVipLevel);
                    entity.setFightValue(roleFightValue);
                    entity.setRoleBalance(roleBalance);
                    entity.setPartyName(partyName);
                    entity.setType(type);
                    CommonMrSdk.getInstance().sendRoleData(YLActivity.GetInstance(), entity);
                } catch (Exception e) {
                    Logger.Error("HSSDKPlugin.LogRole " + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the posted actions, this and the other getters call the SDK synchronously on the
     * caller's thread and return its value directly.
     */
    public static String GetGameId() {
        return CommonMrSdk.getInstance().getGameId(YLActivity.GetInstance());
    }

    public static boolean HasExitDialog() {
        return CommonMrSdk.getInstance().hasExitGameDialog(YLActivity.GetInstance());
    }

    /**
     * Posted to the UI thread, so this returns before the dialog is shown, and no callback reports
     * on it.
     */
    public static void ShowExitDialog() {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonMrSdk.getInstance().showExitGameDialog(YLActivity.GetInstance());
            }
        });
    }

    /**
     * A missing or non-numeric x or y becomes 0 through optInt, e.g. {"x":10} passes (10, 0) to
     * the SDK.
     */
    public static void SetFloatXY(final String param) {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = (JSONObject) new JSONTokener(param).nextValue();
                    int x = json.optInt("x");
                    int y = json.optInt("y");
                    CommonMrSdk.getInstance().setFloatInitXY(YLActivity.GetInstance(), x, y);
                } catch (Exception e) {
                    Logger.Error("HSSDKPlugin.SetFloatXY " + e.getMessage());
                }
            }
        });
    }

    public static String GetOaid() {
        return CommonMrSdk.getInstance().getOaid(YLActivity.GetInstance());
    }

    /**
     * name is passed to the SDK unchanged, on the caller's thread.
     */
    public static boolean HasFunction(final String name) {
        return CommonMrSdk.getInstance().hasFunction(YLActivity.GetInstance(), name);
    }

    /**
     * Runs a named SDK function. "param" may be a nested object, which is serialized back to text,
     * or any other value, which is read as a string: {"name":"f","param":{"a":1}} passes
     * "{\"a\":1}", {"name":"f","param":"x"} passes "x", and a missing param passes "".
     */
    public static void CallFunction(final String param) {
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = (JSONObject) new JSONTokener(param).nextValue();
                    // Final so the SDK callbacks can include the function name in their log
                    // messages.
                    final String name = json.optString("name");
                    JSONObject obj = json.optJSONObject("param");
                    final String func_param = obj != null ? obj.toString() : json.optString("param");
                    CommonMrSdk.getInstance().callFunction(YLActivity.GetInstance(), name, func_param, new MrCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("result", CODE_SUCCESS);
                                // data is added only when it is non-null and non-empty, so an
                                // empty reply arrives as {"result":0} alone.
                                if (!TextUtils.isEmpty(data)) {
                                    obj.put("data", data);
                                }
                                HSSDKPluginCallback.OnCallFunction(obj.toString());
                            } catch (Exception e) {
                                Logger.Error("HSSDKPlugin.CallFunction " + name + " onSuccess " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(MrError error) {
                            try {
                                JSONObject obj = new JSONObject();
                                // Here "result" holds the SDK's own error code rather than
                                // CODE_FAILED, so a failure's result is whatever code the SDK
                                // reports, not necessarily 1.
                                obj.put("result", error.getCode());
                                obj.put("msg", error.getMsg());
                                HSSDKPluginCallback.OnCallFunction(obj.toString());
                            } catch (Exception e) {
                                Logger.Error("HSSDKPlugin.CallFunction " + name + " onFail " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.Error("HSSDKPlugin.CallFunction " + e.getMessage());
                }
            }
        });
    }
}
