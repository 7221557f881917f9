/*
 * Holds a TuyaModule and the JavaScript callback for verification-code flows. Its error method
 * logs the code and message under DeviceModule and forwards them to invokeError; the data argument
 * is not passed on.
 */
package com.miretro.tuya;

import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class VerifyCodeCallback {
    public final TuyaModule module;
    public final UniJSCallback callback;

    public VerifyCodeCallback(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    public final void onVerifyCodeError(String errorCode, String errorMsg, Object data) {
        LogHelper.logWithTag("registerByVerifyCode, code: ", errorCode, ", error: ", errorMsg, "DeviceModule");
        this.module.invokeError(errorCode, errorMsg, this.callback);
    }
}
