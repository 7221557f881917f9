/*
 * Turns the outcome of a Bluetooth network activation into a result for the JavaScript callback.
 * On success it sends a JSON object with state 1 and the device bean converted by fastjson. On
 * failure it logs the request and hands the error and the same callback to the module's
 * invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class ActiveNetCallback {
    public final UniJSCallback callback;
    /**
     * Options of the activation request; only their key set is read here.
     */
    public final JSONObject options;
    public final TuyaModule module;

    public ActiveNetCallback(TuyaModule module, UniJSCallback callback, JSONObject options) {
        this.module = module;
        this.callback = callback;
        this.options = options;
    }

    /**
     * Sends {"state":1,"device":...}, and is skipped when the callback is null.
     */
    public void handleSuccess(DeviceBean deviceBean) {
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("device", JSON.toJSON(deviceBean));
        TuyaLogger.logDebug("DeviceModule", "activeNetByBluetooth end >> result: " + result);
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Unlike handleSuccess, there is no null check on callback here: invokeError receives the
     * callback as given, even when it is null.
     */
    public void handleError(String code, String message, Object handle) {
        // Only the keys are logged so the Wi-Fi password does not end up in the log
        TuyaLogger.logError("", "activeNetByBluetooth failed >> options: " + options.keySet() + ", code: " + code
                + ", msg: " + message + ", handle: " + handle);
        module.invokeError(code, message, callback);
    }
}
