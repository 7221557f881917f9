package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Forwards the outcome of a clarity change to the JS callback through the component. Session,
 * request id and error code or data are passed on unchanged, and failures are logged first.
 */
public final class SetClarityCallback implements OperationDelegateCallBack {
    public final CameraComponent component;
    public final UniJSCallback callback;

    public SetClarityCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int p0, int p1, int p2) {
        TuyaLogger.logError("CameraComponent", "setClarity Failed, session: " + p0 + ", requestId: " + p1 + ", errCode: " + p2);
        component.invokeOptionError(callback, p0, p1, p2);
    }

    @Override
    public final void onSuccess(int p0, int p1, String p2) {
        TuyaLogger.logDebug("CameraComponent", "setClarity Success, session: " + p0 + ", requestId: " + p1 + ", data: " + p2);
        component.invokeOptionSuccess(callback, p0, p1, p2);
    }
}
