// Stand-in for the device SDK: IThingResultCallback.
package com.calverex.smart.home.sdk.callback;

public interface IThingResultCallback<T> {
    void onSuccess(T result);

    void onError(String code, String message);
}
