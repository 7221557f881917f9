/*
 * Handles the outcome of registering with a verification code. Errors are logged and handed to
 * VerifyCodeCallback, which reports them through its module. Success sends state 1 with the
 * fastjson-converted user straight to the JavaScript callback held by that VerifyCodeCallback.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.api.IRegisterCallback;
import com.calverex.smart.android.user.bean.User;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class RegisterCallback implements IRegisterCallback {
    public final VerifyCodeCallback callback;

    public RegisterCallback(VerifyCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String code, String error) {
        LogHelper.logWithTag("loginWithPhonePassword >> onError, code: ", code, ", error: ", error, "UserAccount");
        this.callback.onVerifyCodeError(code, error, null);
    }

    @Override
    public final void onSuccess(User user) {
        final JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("user", JSON.toJSON(user));
        TuyaLogger.logDebug("DeviceModule", "registerByVerifyCode, result: " + result);
        // The JS callback is taken from the VerifyCodeCallback, so both paths answer the same
        // caller; a null callback drops the reply.
        UniJSCallback jsCallback = this.callback.callback;
        if (jsCallback != null) {
            jsCallback.invoke(result);
        }
    }
}
