/*
 * Reports play-audio progress and result to JS. Steps send a state 0 object holding only the
 * description and keep the callback alive. Success sends a bare state 1 object and does not use
 * the device bean. Failure is logged and passed to TuyaModule.invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

// 播放声音回调
public final class PlayAudioCallback implements DeviceResultCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public PlayAudioCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    @Override
    public void onStep(String desc, Object data) {
        // The step's data argument is dropped here, whereas DeviceActivateCallback forwards it.
        JSONObject result = new JSONObject();
        result.put("state", 0);
        result.put("desc", desc);
        if (callback != null) callback.invokeAndKeepAlive(result);
    }

    @Override
    public void onSuccess(DeviceBean deviceBean) {
        JSONObject result = new JSONObject();
        result.put("state", 1);
        if (callback != null) callback.invoke(result);
    }

    @Override
    public void onFailure(String code, String error) {
        TuyaLogger.logError(TAG, "playAudio failed, code: " + code + ", msg: " + error + ", handle: null");
        tuyaModule.invokeError(code, error, callback);
    }
}
