/*
 * Delivers a login result to JS. On success the SDK user is converted to JSON and sent as a state
 * 1 object under user; on error the code and message go to TuyaModule.invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class LoginCallback implements ILoginCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public LoginCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    @Override
    public void onSuccess(User user) {
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("user", JSON.toJSON(user));
        TuyaLogger.logDebug(TAG, "loginByVerifyCode, result: " + result);
        // With a null callback the result is still built and logged but not sent.
        if (callback != null) callback.invoke(result);
    }

    @Override
    public void onError(String code, String error) {
        // The error is logged only after invokeError returns.
        tuyaModule.invokeError(code, error, callback);
        TuyaLogger.logError(TAG, "loginByVerifyCode, code: " + code + ", error: " + error);
    }
}
