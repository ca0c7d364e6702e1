/*
 * Initialises the mdid SDK (MdidSdkHelper) for an activity when run. If the device reports that
 * identifiers are supported, it logs OAID, VAID and AAID, stores the OAID in MrConstants.OAID and
 * saves it to shared preferences. The init return code is logged with a message for the five codes
 * listed; any other code logs nothing. Any Throwable is caught and logged, so run never throws.
 */
package com.telbeno.common.utils;

import android.app.Activity;

import com.telbeno.sdk.config.MrConstants;
import com.telbeno.sdk.utils.MrLogger;
import com.telbeno.sdk.utils.SharedPreferenceUtil;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 *  MdidSdk 异步初始化
 */
final class MdidInitRunnable implements Runnable {

    /**
     * Passed to InitSdk and reused as the Context for saving the OAID.
     */
    final Activity activity;

    MdidInitRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Identifiers are delivered through onSupport, not through the return value. A null or
            // unsupported supplier is ignored.
            final int initResult = MdidSdkHelper.InitSdk(activity, true,new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier idSupplier) {
                    if (idSupplier != null && idSupplier.isSupported()) {
                        String oaid = idSupplier.getOAID();
                        String vaid = idSupplier.getVAID();
                        String aaid = idSupplier.getAAID();
                        StringBuilder builder = new StringBuilder();
                        builder.append("SDK MdidSdkHelper InitSdk:\n");
                        builder.append("OAID: " + oaid + "\n");
                        builder.append("VAID: " + vaid + "\n");
                        builder.append("AAID: " + aaid + "\n");
                        MrLogger.d(builder.toString());

                        // The OAID is stored as-is, with no empty check, unlike Misc.setOaid.
                        MrConstants.OAID = oaid;
                        SharedPreferenceUtil.saveOaid(activity,oaid);
                    }
                }
            });

            if (initResult == 1008612) {
                MrLogger.e("initMdidSdk error: 不支持的设备");
            } else if (initResult == 1008613) {
                MrLogger.e("initMdidSdk error: 加配置文件出错");
            } else if (initResult == 1008611) {
                MrLogger.e("initMdidSdk error: 不支持的设备厂商");
            } else if (initResult == 1008614) {
                MrLogger.e("initMdidSdk error: 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (initResult == 1008615) {
                MrLogger.e("initMdidSdk error: 反射调用出错");
            }
        } catch (Throwable e) {
            MrLogger.e("initMdidSdk error:" + e.getMessage());
        }
    }
}
