/*
 * Ends a share-removal request: the SDK's result carries no data, so success and failure are each
 * logged under the UserAccount tag and forwarded to the RemoveSharedDeviceCallback.
 */
package com.miretro.tuya;

import com.calverex.smart.sdk.api.IResultCallback;

/**
 * Adapts IResultCallback: success becomes handleSuccess(null) and errors become handleError with
 * null data.
 */
public final class DisableDeviceShareCallback implements IResultCallback {

    public final RemoveSharedDeviceCallback callback;

    public DisableDeviceShareCallback(RemoveSharedDeviceCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void onSuccess() {
        TuyaLogger.logDebug("UserAccount", "remove shared device success");
        this.callback.handleSuccess(null);
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        LogHelper.logWithTag("remove shared device failed, code: ", errorCode, ", error: ", errorMsg, "UserAccount");
        // The SDK's error code and message pass through unchanged, so the caller sees the same
        // code the SDK reported.
        this.callback.handleError(errorCode, errorMsg, null);
    }
}
