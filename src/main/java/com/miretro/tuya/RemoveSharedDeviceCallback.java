/*
 * Reports the removal of a shared device to JavaScript. Success sends {"state":1} when a callback
 * exists. Failure is logged and passed to the module's invokeError. The third error argument and
 * the success argument are ignored.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class RemoveSharedDeviceCallback {
    public final UniJSCallback callback;
    public final TuyaModule module;

    public RemoveSharedDeviceCallback(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    public void handleError(String code, String message, Object ignore) {
        LogHelper.logWithTag("remove shared device failed, code: ", code, ", msg: ", message, "DeviceModule");
        module.invokeError(code, message, callback);
    }

    public void handleSuccess(Object ignore) {
        if (callback != null) {
            JSONObject json = new JSONObject();
            json.put("state", 1);
            callback.invoke(json);
        }
    }
}
