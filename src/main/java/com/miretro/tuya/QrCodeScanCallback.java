/*
 * Reports QR-code activation progress and result to JS using the same state 0 and state 1 shape as
 * DeviceActivateCallback. Step objects, however, use the key step and carry data as a JSON string.
 * Failures are logged with the SDK code and message, and JS receives a fixed code and text
 * instead.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

// 二维码扫描回调
public final class QrCodeScanCallback implements DeviceResultCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public QrCodeScanCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    public void onStep(String step, Object data) {
        JSONObject result = new JSONObject();
        result.put("state", 0);
        result.put("step", step);
        // Because data is serialised to a string here, JS has to parse it itself.
        result.put("data", JSON.toJSONString(data));
        TuyaLogger.logVerbose(TAG, "QRCode onStep >> " + result);
        if (callback != null) callback.invokeAndKeepAlive(result);
    }

    public void onSuccess(DeviceBean deviceBean) {
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("device", JSON.toJSON(deviceBean));
        TuyaLogger.logDebug(TAG, "QRCode onActiveSuccess >> result: " + result);
        if (callback != null) callback.invoke(result);
    }

    public void onFailure(String code, String error) {
        TuyaLogger.logError(TAG, "qrcode scan failed, code: " + code + ", message: " + error + ", data: null");
        // JS always receives -100 and the generic message; the SDK's code and error reach only the
        // log.
        tuyaModule.invokeError("-100", "qrcode scan failed", callback);
    }
}
