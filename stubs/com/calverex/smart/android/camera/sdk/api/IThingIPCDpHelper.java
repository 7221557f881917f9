// Stand-in for the device SDK: IThingIPCDpHelper.
package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.android.camera.sdk.callback.IQueryDpsCallback;
import com.calverex.smart.sdk.api.IResultCallback;

public interface IThingIPCDpHelper {
    <T> T getCurrentValue(String dpCode, Class<T> type);

    void queryDpValueFromRemote(String dpCode, IQueryDpsCallback callback, Class<?> type);

    void publishDps(String dpCode, Object value, IResultCallback callback);

    void onDestroy();
}
