/*
 * Holds the JS callback for a start-recording request and turns the result into either a state 1
 * object carrying the returned info or an error through TuyaModule.invokeError. It implements no
 * SDK interface, so the code that receives the result calls its two methods directly.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class StartAudioRecordCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public StartAudioRecordCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    // 开始录音成功回调
    public void onStartAudioRecordSuccess(Object info) {
        // info must be a String or null; any other type throws ClassCastException before anything
        // is logged or sent.
        String result = (String) info;
        TuyaLogger.logDebug(TAG, "startAudioRecord, result: " + result);
        if (callback == null) return;
        JSONObject data = new JSONObject();
        data.put("state", 1);
        data.put("data", result);
        callback.invoke(data);
    }

    // 开始录音失败回调
    public void onStartAudioRecordError(String code, String error, Object handle) {
        TuyaLogger.logError(TAG, "startAudioRecord failed, code: " + code + ", msg: " + error + ", handle: " + handle);
        tuyaModule.invokeError(code, error, callback);
    }
}
