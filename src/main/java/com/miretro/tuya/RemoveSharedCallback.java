/*
 * Reports the outcome of removing a share to the script callback. Success sends {"state":1}, and
 * failure sends state -1 with the SDK code and error text. With a null callback the outcome is
 * only logged.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.api.IResultCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class RemoveSharedCallback implements IResultCallback {
    public final TuyaUserHelper userAccount;
    public final UniJSCallback callback;

    public RemoveSharedCallback(TuyaUserHelper userAccount, UniJSCallback callback) {
        this.userAccount = userAccount;
        this.callback = callback;
    }

    @Override
    public void onError(String code, String error) {
        LogHelper.logWithTag("removeSharedDevice failed, code: ", code, ", error: ", error, "UserAccount");
        // Same reply shape as the other share callbacks: state -1 plus code and error.
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("state", -1);
            result.put("code", code);
            result.put("error", error);
            callback.invoke(result);
        }
    }

    @Override
    public void onSuccess() {
        TuyaLogger.logDebug("UserAccount", "removeSharedDevice success");
        JSONObject result = new JSONObject();
        result.put("state", 1);
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
