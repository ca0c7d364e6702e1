/*
 * Hosts the game and relays Android lifecycle, key-up, activity-result and permission events to
 * the static AndroidPlugin and AndroidPluginCallback layers. A static instance is set in onCreate
 * and cleared in onDestroy only if it still points to this activity. onStop stores a timestamp
 * that onRestart turns into whole seconds spent in the background, then resets. View intents
 * received in onCreate or onNewIntent are parsed into a JSON launch string, and a failed or empty
 * parse keeps the previous value. Broadcast receivers are registered in onResume and unregistered
 * in onPause, so they are only active while the activity is resumed.
 */
package com.taltarex.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.taltarex.unity.plugin.AndroidPlugin;
import com.taltarex.unity.plugin.AndroidPluginCallback;
import com.taltarex.unity.receiver.ReceiverManager;
import com.taltarex.unity.util.Logger;
import com.taltarex.unity.util.ScreenAdapter;
import com.taltarex.unity.view.RequestPermissionListener;
import com.taltarex.unity.view.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

//游戏主 Activity，向插件层转发生命周期、按键与权限等事件。
public class YLActivity extends Activity {

    /**
     * Results for this code are reported to the plugin layer as JSON, while the SDK code below
     * goes to a one-shot listener.
     */
    public static final int PERMISSION_REQUEST_CODE = 5124;
    public static final int PERMISSION_REQUEST_CODE_SDK = 5125;

    //全局实例，onCreate 时赋值，onDestroy 时清空
    protected static YLActivity instance;
    //记录进入后台的时间，用于计算在后台停留的秒数
    private long enterBgTime;
    //视图管理器
    private ViewManager viewManager;
    //唤起游戏时传入的参数
    private String launchInfo;
    //请求权限监听器
    private RequestPermissionListener permissionListener;

    //获取 Activity 实例
    public static YLActivity GetInstance() {
        return instance;
    }

    //根据名称和类型获取资源ID，无法获取时返回 0
    public static int GetIdentifier(String name, String defType) {
        // Returns 0 before onCreate, after onDestroy, on null arguments, and when Android finds no
        // resource with that name and type.
        if(instance != null && name != null && defType != null) return instance.getResources().getIdentifier(name, defType, instance.getPackageName());
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first so that GetInstance and GetIdentifier return this activity for the rest
        // of startup.
        instance = this;

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //让内容延伸到系统栏区域
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        }

        //创建 ViewManager 实例
        this.viewManager = new ViewManager(this);
        AndroidPlugin.SetAssetManager(this.getAssets());
        //获取游戏入口参数
        String launchInfo = this.GetLaunchInfo(this.getIntent());
        // A non-view intent yields null and leaves the field unchanged, so it stays null on a
        // normal launch.
        if (launchInfo != null) this.launchInfo = launchInfo;
        //初始化尺寸适配器
        ScreenAdapter.Process();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new one.
        setIntent(intent);
        String launchInfo = this.GetLaunchInfo(intent);
        if (launchInfo != null) this.launchInfo = launchInfo;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A zero timestamp means no onStop was recorded, so 0 seconds is reported. For example,
        // stopping at 10000 ms and restarting at 75500 ms gives 65500 / 1000 = 65 seconds, with
        // the remainder truncated.
        if (enterBgTime == 0) AndroidPluginCallback.OnEnterForeground(0);
        else {
            AndroidPluginCallback.OnEnterForeground((int)((System.currentTimeMillis() - enterBgTime) / 1000));
            enterBgTime = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // The plugin is told before the activity tears itself down.
        AndroidPluginCallback.OnTerminate();
        super.onDestroy();
        // The check keeps a newer activity that has already replaced instance from being cleared
        // by an older one's destruction.
        if (YLActivity.instance == this) YLActivity.instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with RegisterReceivers in onResume, so receivers only run while the activity is
        // in the foreground.
        ReceiverManager.UnregisterReceivers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ReceiverManager.RegisterReceivers(this);
    }

    @Override
    protected void onStop() {
        AndroidPluginCallback.OnEnterBackground();
        // Recorded after the background callback, and read and reset by onRestart.
        enterBgTime = System.currentTimeMillis();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returning false marks touch and key-down events as not consumed here, so default handling
     * continues. Only key-up is forwarded to the plugin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { return false; }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AndroidPluginCallback.OnKeyUp(keyCode);
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) { return false; }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever the request code.
        AndroidPlugin.SetActivityResult(requestCode, resultCode, data);
    }

    @Override // 权限申请的回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            try {
                // If the arrays differ in length, no callback is sent. Otherwise each permission
                // maps to a boolean, for example {"android.permission.CAMERA":false} when it is
                // denied.
                if(permissions.length != grantResults.length) return;
                JSONObject jsonObject = new JSONObject();
                for(int i = 0; i < permissions.length; ++i) {
                    jsonObject.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                AndroidPluginCallback.OnRequestPermission(jsonObject.toString());
            }
            catch (JSONException e) {
                Logger.Error("onRequestPermissionsResult " + e.getMessage());
            }
        }
        // SDK自用权限申请接收
        else if (requestCode == PERMISSION_REQUEST_CODE_SDK) {
            try {
                if (permissions.length != grantResults.length) return;
                if (permissionListener != null) {
                    permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    // The listener is cleared after one result, so each SDK request needs a fresh
                    // SetPermissionListener call. Without a listener, the result is dropped.
                    permissionListener = null;
                }
            } catch (Exception e) {
                Logger.Error("onRequestPermissionsResult " + e.getMessage());
            }
        }
    }

    /**
     * 设置权限监听
     */
    public void SetPermissionListener(RequestPermissionListener l) {
        // Replaces any listener that is still waiting for a result.
        permissionListener = l;
    }

    //获得 ViewManager 实例
    public ViewManager GetViewManager() {
        return this.viewManager;
    }

    //获取游戏入口参数
    public String GetLaunchInfo() {
        return this.launchInfo;
    }

    //解析游戏入口参数
    private String GetLaunchInfo(Intent intent) {
        try {
            if(intent == null) return null;
            String action = intent.getAction();
            // Only ACTION_VIEW intents produce launch info, and every other action returns null.
            if(Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if(uri == null) return null;
                JSONObject jsonObject = new JSONObject();
                if(uri.getScheme() != null) jsonObject.put("scheme", uri.getScheme());
                if(uri.getHost() != null) jsonObject.put("host", uri.getHost());
                if(uri.getPath() != null) jsonObject.put("path", uri.getPath());
                if(uri.getQuery() != null) {
                    jsonObject.put("query", uri.getQuery());
                    JSONObject subObject = new JSONObject();
                    Set<String> keys = uri.getQueryParameterNames();
                    for(String key : keys) subObject.put(key, uri.getQueryParameter(key));
                    jsonObject.put("args", subObject);
                }
                return jsonObject.toString();
            }
        } catch (Exception e) {
            // On any failure the error is logged and null is returned, so callers keep the earlier
            // launch info.
            Logger.Error("GetLaunchInfo Fail: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
