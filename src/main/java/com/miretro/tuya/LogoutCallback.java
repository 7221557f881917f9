/*
 * Reports a logout result to the JavaScript side. Success invokes the callback with state 1, and
 * errors go through TuyaModule.invokeError with the same callback.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.api.ILogoutCallback;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class LogoutCallback implements ILogoutCallback {

    public final TuyaModule module;
    public final UniJSCallback callback;

    public LogoutCallback(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        final JSONObject result = new JSONObject();
        result.put("state", 1);
        // The callback must be non-null, since it is invoked without a check.
        this.callback.invoke(result);
    }

    @Override
    public final void onError(String code, String error) {
        this.module.invokeError(code, error, this.callback);
    }
}
