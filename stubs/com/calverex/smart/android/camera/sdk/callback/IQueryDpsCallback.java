// Stand-in for the device SDK: IQueryDpsCallback.
package com.calverex.smart.android.camera.sdk.callback;

public interface IQueryDpsCallback {
    void onQueryDpsSuccess(String devId, Object result);

    void onQueryDpsFail(String devId, String code, String message);
}
