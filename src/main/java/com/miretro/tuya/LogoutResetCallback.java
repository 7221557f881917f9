/*
 * Handles the SDK logout result. Both outcomes first clear TuyaUserHelper's pending camera and set
 * its home init code and last home id to -1. An error then goes through the LogoutCallback's
 * module invokeError, and success to LogoutCallback.onSuccess.
 */
package com.miretro.tuya;

import com.calverex.smart.android.user.api.ILogoutCallback;

public final class LogoutResetCallback implements ILogoutCallback {
    public final TuyaUserHelper userAccount;
    public final LogoutCallback callback;

    public LogoutResetCallback(TuyaUserHelper userAccount, LogoutCallback callback) {
        this.userAccount = userAccount;
        this.callback = callback;
    }

    @Override
    public void onError(String code, String error) {
        LogHelper.logWithTag("logout >> onError, code: ", code, ", error: ", error, "UserAccount");
        TuyaUserHelper.pendingCamera = null;
        TuyaUserHelper.homeInitCode = -1;
        TuyaUserHelper.lastHomeId = -1L;
        callback.module.invokeError(code, error, callback.callback);
    }

    @Override
    public void onSuccess() {
        TuyaLogger.logDebug("UserAccount", "success");
        TuyaUserHelper.pendingCamera = null;
        TuyaUserHelper.homeInitCode = -1;
        TuyaUserHelper.lastHomeId = -1L;
        callback.onSuccess();
    }
}
