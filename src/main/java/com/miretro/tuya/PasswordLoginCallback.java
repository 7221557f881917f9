/*
 * Turns a password login result into a JavaScript reply. Success sends state 1 with the user
 * converted by fastjson; errors are logged and passed to TuyaModule.invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class PasswordLoginCallback implements ILoginCallback {

    public final TuyaModule module;
    public final UniJSCallback callback;

    public PasswordLoginCallback(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(User user) {
        final JSONObject result = new JSONObject();
        result.put("state", 1);
        // JSON.toJSON turns the User bean into a JSON tree, so the reply carries its readable
        // properties as nested fields.
        result.put("user", JSON.toJSON(user));
        TuyaLogger.logDebug("DeviceModule", "login with password >> result: " + result);
        // A null callback drops the success reply, while the error path passes null on to
        // invokeError.
        if (this.callback != null) {
            this.callback.invoke(result);
        }
    }

    @Override
    public final void onError(String code, String error) {
        TuyaLogger.logDebug("DeviceModule", "login with password >> error, code: " + code + ", error: " + error);
        this.module.invokeError(code, error, this.callback);
    }
}
