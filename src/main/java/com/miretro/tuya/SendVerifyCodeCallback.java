/*
 * Tells JS that sending a verification code succeeded with a state 1 object. On error it logs the
 * SDK code and message and forwards them to TuyaModule.invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.api.IResultCallback;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

// 发送验证码回调
public final class SendVerifyCodeCallback implements IResultCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public SendVerifyCodeCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // Without a JS callback, success returns before anything is built or logged.
        if (callback == null) return;
        JSONObject result = new JSONObject();
        result.put("state", 1);
        TuyaLogger.logDebug(TAG, "sendVerifyCode, result: " + result);
        callback.invoke(result);
    }

    @Override
    public void onError(String code, String error) {
        LogHelper.logWithTag("sendVerifyCodeWithUserName failed, code: ", code, ", error: ", error, TAG);
        // Errors are still passed to invokeError when callback is null, leaving that case to
        // TuyaModule.
        tuyaModule.invokeError(code, error, callback);
    }
}
