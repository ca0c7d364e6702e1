// Stand-in for the login/pay SDK's result callback.
package com.telbeno.sdk.callback;

import com.telbeno.sdk.entity.MrError;

public interface MrCallback<T> {
    void onSuccess(T data);

    void onFail(MrError error);
}
