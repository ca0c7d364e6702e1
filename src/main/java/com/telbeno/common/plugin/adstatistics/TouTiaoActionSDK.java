/*
 * Reports app events to AppLog, but only once READ_PHONE_STATE is granted. Calls to init,
 * activateApp, startApp, registerEvent and payEvent made before that are queued by name in
 * actionList. A main-thread retry loop starts in the constructor and checks the permission every
 * 5000 ms, up to 100 times. Once the permission is held, the loop asks OaidManager for the OAID
 * and replays the queue in arrival order. onResume and onPause report only after AppLog was
 * initialised, and setUserUniqueID passes straight through.
 */
package com.telbeno.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telbeno.common.api.AdApi;
import com.telbeno.common.utils.Misc;
import com.telbeno.sdk.utils.MetadataHelper;
import com.telbeno.sdk.utils.MrLogger;
import com.telbeno.sdk.utils.SharedPreferenceUtil;
import com.telbeno.sdk.utils.permissions.XXPermissions;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoActionSDK extends AdApi {

    /**
     * One deferred call. param is only filled for payEvent, where it holds the order JSON.
     */
    private class Action {
        public String name;
        public String param;

        public Action(String name, String param) {
            this.name = name;
            this.param = param;
        }
    }

    /**
     * Counts retry ticks. The first check runs 5000 ms after construction and the 101st tick stops
     * the loop, so checks happen from about 5 s to 500 s. After that, queued actions are never
     * replayed.
     */
    private int tryCount;
    private static final int TRY_COUNT = 100;
    private static final int DELAY_MS = 5000;
    private boolean hasInit;

    private final ArrayList<Action> actionList = new ArrayList<>();
    private final Handler handler;

    private boolean hasPermission;
    /**
     * init stores context and activateApp stores activity. CheckPermission uses context when set
     * and otherwise activity, and the replay passes these stored values back in.
     */
    private Context context;
    private Activity activity;

    public TouTiaoActionSDK() {
        // Runs on the main looper, so both the retry and the replay execute on the main thread.
        handler = new Handler(Looper.getMainLooper());
        // The timer starts when the object is built, which happens during reflection in
        // CommonMrAdSdk, before init has stored a context.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                tryCount++;

                if (tryCount > TRY_COUNT) {

                    Log.d("TouTiaoActionSDK", "TriggerCall Finish No Permission");
                    return;
                }

                CheckPermission();

                if (!hasPermission) {
                    Log.d("TouTiaoActionSDK", "Retry " + tryCount);
                    // The loop reposts itself. Without a context or activity, CheckPermission
                    // cannot succeed, so only the tick limit ends the loop.
                    handler.postDelayed(this, DELAY_MS);
                    return;
                }

                // activity is whatever activateApp last stored and is null if it was never called.
                Misc.obtainOaid(activity);

                TriggerCall();
                Log.d("TouTiaoActionSDK", "TriggerCall Finish");
            }
        }, DELAY_MS);
    }


    @Override
    public void init(Context context) {

        this.context = context;

        // CheckPermission reads the context field, which is why context is stored before this
        // call.
        CheckPermission();
        if (!hasPermission) {
            // The replay later calls init(context) again with the stored context.
            actionList.add(new Action("init", null));
            return;
        }

        String channel = MetadataHelper.getMrPlatform(context);
        String appId = MetadataHelper.getTouTiaoAppId(context);

        InitConfig config = new InitConfig(appId, channel);

        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(false);// 设置是否开启日志
        config.setAbEnable(false);
        config.setEnablePlay(true);
        config.setAutoStart(true);


        // Applied before AppLog.init so it is in effect when logging starts.
        AppLog.setEncryptAndCompress(true);
        AppLog.init(context, config);

        // Non-null OAIDs reported by AppLog are saved through SharedPreferenceUtil.saveOaid, the
        // same store that Misc.setOaid writes to.
        AppLog.setOaidObserver(new IOaidObserver() {
            public void onOaidLoaded(final Oaid oaid) {
                MrLogger.d("TouTiaoActionSDK setOaidObserver Oaid:" + oaid.id);
                if (oaid.id != null) {
                    SharedPreferenceUtil.saveOaid(context, oaid.id);
                }
            }
        });

        // Only onResume and onPause check hasInit; the event methods check hasPermission instead.
        hasInit = true;
    }

    @Override
    public void activateApp(Activity activity) {
        // activity is stored even when the call is queued, so the replay and OAID lookup can use
        // it.
        this.activity = activity;
        if (!hasPermission) {
            actionList.add(new Action("activateApp", null));
            return;
        }
        AppLog.onEventV3("active_app");
    }

    @Override
    public void startApp(Activity activity) {
        if (!hasPermission) {
            actionList.add(new Action("startApp", null));
            return;
        }
        AppLog.onEventV3("startApp");
    }

    @Override
    public void registerEvent(Activity activity) {
        if (!hasPermission) {
            actionList.add(new Action("registerEvent", null));
            return;
        }
        GameReportHelper.onEventRegister("mrgame", true);
    }

    @Override
    public void payEvent(Activity activity, String orderJson) {
        if (!hasPermission) {
            actionList.add(new Action("payEvent", orderJson));
            return;
        }

        // A missing or non-numeric "price", or unparsable JSON, leaves 0, and then nothing is
        // reported. For example, {"price":600} reports 600.
        int realPrice = 0;
        try {
            realPrice = new JSONObject(orderJson).optInt("price", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (realPrice > 0) {
            // Only the quantity (1), the success flag and the price are filled in; every other
            // purchase field is null.
            GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, realPrice);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (!hasInit) return;
        AppLog.onEventV3("resumeApp");
    }

    @Override
    public void onPause(Activity activity) {
        if (!hasInit) return;
        AppLog.onEventV3("pauseApp");
    }

    @Override
    public void setUserUniqueID(String userUniqueID) {
        // Unlike the other events, this is neither gated nor queued.
        AppLog.setUserUniqueID(userUniqueID);
    }

    private void CheckPermission() {
        // Once granted, the result is cached and never checked again.
        if (hasPermission) return;
        if (context != null) {
            hasPermission = XXPermissions.isHasPermission(context, "android.permission.READ_PHONE_STATE");
        } else if (activity != null) {
            hasPermission = XXPermissions.isHasPermission(activity, "android.permission.READ_PHONE_STATE");
        }
    }

    private void TriggerCall() {
        // Loops over the live list by index. Because hasPermission is already true during the
        // replay, each replayed method reports its event instead of adding to the list again, so
        // the size stays fixed.
        for (int index = 0; index < actionList.size(); index++) {
            Action action = actionList.get(index);
            switch (action.name) {
                case "init":
                    init(context);
                    break;
                case "activateApp":
                    activateApp(activity);
                    break;
                case "startApp":
                    startApp(activity);
                    break;
                case "registerEvent":
                    registerEvent(activity);
                    break;
                case "payEvent":
                    payEvent(activity, action.param);
                    break;
            }
        }
        // Cleared after the loop so no action is replayed twice.
        actionList.clear();
    }

}
