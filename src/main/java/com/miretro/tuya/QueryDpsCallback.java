/*
 * Adapts a camera DP query result to DpResultCallback. Failure passes its code and message;
 * success passes true, an empty code and the result cast to String. devId is ignored in both
 * cases.
 */
package com.miretro.tuya;

import com.calverex.smart.android.camera.sdk.callback.IQueryDpsCallback;

public final class QueryDpsCallback implements IQueryDpsCallback {
    public final DpResultCallback listener;

    public QueryDpsCallback(DpResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onQueryDpsFail(String devId, String code, String message) {
        this.listener.onResult(false, code, message);
    }

    @Override
    public void onQueryDpsSuccess(String devId, Object result) {
        String dps = (String) result;
        this.listener.onResult(true, "", dps);
    }
}
