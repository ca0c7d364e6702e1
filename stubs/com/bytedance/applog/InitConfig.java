// Stand-in for ByteDance's AppLog settings (ad statistics).
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    private int uriConfig;
    private boolean imeiEnable, autoTrackEnabled, logEnable, abEnable, enablePlay, autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * Stored only; nothing in this stub reads these settings, so none alters AppLog.
     */
    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setImeiEnable(boolean enable) { imeiEnable = enable; }
    public void setAutoTrackEnabled(boolean enable) { autoTrackEnabled = enable; }
    public void setLogEnable(boolean enable) { logEnable = enable; }
    public void setAbEnable(boolean enable) { abEnable = enable; }
    public void setEnablePlay(boolean enable) { enablePlay = enable; }
    public void setAutoStart(boolean enable) { autoStart = enable; }
}
