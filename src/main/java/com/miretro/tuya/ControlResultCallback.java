/*
 * Adapts the SDK's IResultCallback to DpResultCallback. An error becomes onResult(false, code,
 * message), and success becomes onResult(true, "", "") with empty strings in place of the code and
 * message.
 */
package com.miretro.tuya;

import com.calverex.smart.sdk.api.IResultCallback;

public final class ControlResultCallback implements IResultCallback {
    public final DpResultCallback listener;

    public ControlResultCallback(DpResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        this.listener.onResult(false, errorCode, errorMessage);
    }

    @Override
    public void onSuccess() {
        this.listener.onResult(true, "", "");
    }
}
