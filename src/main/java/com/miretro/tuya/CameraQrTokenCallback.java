/*
 * Runs once an activator token is obtained for camera pairing. It reads Wi‑Fi credentials and a
 * timeout from the caller's options and builds a camera activator whose CameraActivatorListener
 * reports back through this object. It stores that activator on the ActivatorManager, then asks it
 * to create a QR code and start. Token failures go straight to the DeviceActivateCallback. The
 * listener reads params, context and callback from here, so it shares these fields.
 */
package com.miretro.tuya;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.builder.ThingCameraActivatorBuilder;
import com.calverex.smart.sdk.api.IThingActivatorGetToken;

public final class CameraQrTokenCallback implements IThingActivatorGetToken {

    public final ActivatorManager manager;
    public final JSONObject params;
    public final DeviceActivateCallback callback;
    public final Context context;

    public CameraQrTokenCallback(ActivatorManager manager, JSONObject options, DeviceActivateCallback callback, Context context) {
        this.manager = manager;
        this.params = options;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onSuccess(String token) {
        String wifiName = "";
        String wifiPass = "";
        if (this.params.containsKey("wifi_name")) {
            wifiName = this.params.getString("wifi_name");
        }
        if (this.params.containsKey("wifi_password")) {
            wifiPass = this.params.getString("wifi_password");
        }
        // Credentials are checked only after the token arrives; either one missing or empty fails
        // with the generic message error params.
        if (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiPass)) {
            this.callback.onFailure("-101", "error params");
            return;
        }

        // Defaults to 100 when the options omit timeout; a given value is used without any range
        // check.
        long timeout = 100L;
        if (this.params.containsKey("timeout")) {
            timeout = this.params.getLong("timeout");
        }
        TuyaLogger.logDebug("NetworkActive", "getActivatorToken success");

        ThingCameraActivatorBuilder cameraActivatorBuilder = new ThingCameraActivatorBuilder()
                .setContext(this.context)
                .setSsid(wifiName)
                .setPassword(wifiPass)
                .setToken(token)
                .setTimeOut(timeout)
                .setListener(new CameraActivatorListener(this));
        // Stored on the manager so the activator outlives this callback; each new token replaces
        // the previous reference.
        this.manager.cameraActivator = ThingHomeSdk.getActivatorInstance().newCameraDevActivator(cameraActivatorBuilder);
        // The QR code is requested before start; its content arrives through onQRCodeSuccess on
        // the listener.
        this.manager.cameraActivator.createQRCode();
        this.manager.cameraActivator.start();
    }

    @Override
    public final void onFailure(String errorCode, String errorMsg) {
        TuyaLogger.logError("NetworkActive", "get token failed, message: " + errorMsg);
        this.callback.onFailure(errorCode, errorMsg);
    }
}
