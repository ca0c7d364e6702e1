// Stand-in for the login/pay SDK's error reporter: the report to the maker's server is logged instead.
package com.telbeno.sdk.handler;

import com.telbeno.sdk.entity.MrError;
import com.telbeno.sdk.utils.MrLogger;

public class ErrorCatchHandler {
    private static final ErrorCatchHandler INSTANCE = new ErrorCatchHandler();

    public static ErrorCatchHandler getInstance() {
        return INSTANCE;
    }

    public void postService(MrError error, String tag) {
        MrLogger.e("report " + tag + ": " + error.getCode() + " " + error.getMsg());
    }
}
