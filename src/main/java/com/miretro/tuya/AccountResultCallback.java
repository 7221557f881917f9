/*
 * Reports the outcome of an account operation to the script side. Either way it first clears
 * TuyaUserHelper's static pending camera and sets its home init code and last home id to -1. An
 * error then goes through the holder module's invokeError, and success sends {"state":1} to the
 * holder's callback.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.sdk.api.IResultCallback;

public final class AccountResultCallback implements IResultCallback {
    public final TuyaUserHelper userAccount;
    public final ModuleCallbackHolder holder;

    public AccountResultCallback(TuyaUserHelper userAccount, ModuleCallbackHolder holder) {
        this.userAccount = userAccount;
        this.holder = holder;
    }

    @Override
    public void onError(String code, String error) {
        LogHelper.logWithTag("failed >> code: ", code, ", error: ", error, "UserAccount");
        TuyaUserHelper.pendingCamera = null;
        TuyaUserHelper.homeInitCode = -1;
        TuyaUserHelper.lastHomeId = -1L;
        holder.module.invokeError(code, error, holder.callback);
    }

    @Override
    public void onSuccess() {
        TuyaLogger.logDebug("UserAccount", "success >>");
        TuyaUserHelper.pendingCamera = null;
        TuyaUserHelper.homeInitCode = -1;
        TuyaUserHelper.lastHomeId = -1L;
        JSONObject result = new JSONObject();
        result.put("state", 1);
        holder.callback.invoke(result);
    }
}
