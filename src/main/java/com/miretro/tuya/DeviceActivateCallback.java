/*
 * Turns device activation progress into JSON messages for a JS callback. Each step becomes a state
 * 0 object holding the description and the raw data, sent with invokeAndKeepAlive so the callback
 * stays usable for later messages. Success sends a state 1 object with the device bean converted
 * to JSON through invoke. Failure goes to TuyaModule.invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

// 设备激活回调
public final class DeviceActivateCallback implements DeviceResultCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public DeviceActivateCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    @Override
    public void onStep(String desc, Object data) {
        JSONObject result = new JSONObject();
        result.put("state", 0);
        result.put("desc", desc);
        // data is stored as the object itself, whereas QrCodeScanCallback stores a JSON string of
        // it.
        result.put("data", data);
        TuyaLogger.logDebug(TAG, "onStep >> result: " + result);
        if (callback != null) callback.invokeAndKeepAlive(result);
    }

    @Override
    public void onSuccess(DeviceBean deviceBean) {
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("device", JSON.toJSON(deviceBean));
        TuyaLogger.logDebug(TAG, "onActiveSuccess >> result: " + result);
        if (callback != null) callback.invoke(result);
    }

    @Override
    public void onFailure(String code, String error) {
        TuyaLogger.logError(TAG, "qrcode scan failed, code: " + code + ", message: " + error + ", data: null");
        // Unlike QrCodeScanCallback, this passes the SDK's own code and message to invokeError
        // unchanged.
        tuyaModule.invokeError(code, error, callback);
    }
}
