// Stand-in for the device SDK: IThingDataCallback.
package com.calverex.smart.sdk.api;

public interface IThingDataCallback<T> {
    void onSuccess(T result);

    void onError(String code, String message);
}
