/*
 * Adapts the SDK's plain result for removing a device on the host to RemoveSharedDeviceCallback.
 * Success is sent with null data; errors are logged, then passed on with their code and message
 * and null data.
 */
package com.miretro.tuya;

import com.calverex.smart.sdk.api.IResultCallback;

public final class RemoveHostDeviceCallback implements IResultCallback {

    public final RemoveSharedDeviceCallback callback;

    public RemoveHostDeviceCallback(RemoveSharedDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        TuyaLogger.logDebug("UserAccount", "remove device on host success");
        this.callback.handleSuccess(null);
    }

    @Override
    public final void onError(String code, String error) {
        LogHelper.logWithTag("remove device on host failed, code: ", code, ", error: ", error, "UserAccount");
        this.callback.handleError(code, error, null);
    }
}
