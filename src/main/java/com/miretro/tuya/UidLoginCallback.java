/*
 * Reports a UID login-or-register result to JavaScript and records the home id in
 * TuyaUserHelper.lastHomeId. Success sends state 1, the converted user and home_id, then stores
 * the home id. Errors go through invokeError and set lastHomeId to -1.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.api.IUidLoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class UidLoginCallback implements IUidLoginCallback {
    public final TuyaModule module;
    public final UniJSCallback callback;

    public UidLoginCallback(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        LogHelper.logWithTag("loginAccountWithPhone error >> ", errorCode, ", ", errorMsg, "DeviceModule");
        this.module.invokeError(errorCode, errorMsg, this.callback);
        // lastHomeId is set to -1 only after invokeError returns.
        TuyaUserHelper.lastHomeId = -1L;
    }

    @Override
    public final void onSuccess(User user, long homeId) {
        final JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("user", JSON.toJSON(user));
        result.put("home_id", homeId);
        TuyaLogger.logDebug("DeviceModule", "loginOrResgiterByUid >> " + result);
        if (this.callback != null) {
            this.callback.invoke(result);
        }
        // Stored even when callback is null, and only after the reply has been sent.
        TuyaUserHelper.lastHomeId = homeId;
    }
}
