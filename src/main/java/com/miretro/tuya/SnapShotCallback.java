package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Forwards snapshot results to the JS callback unchanged. Failures are logged at error level and
 * success at verbose level, with session and request id.
 */
public final class SnapShotCallback implements OperationDelegateCallBack {
    public final CameraComponent component;
    public final UniJSCallback callback;

    public SnapShotCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int p0, int p1, int p2) {
        TuyaLogger.logError("CameraComponent", "snapShot Failed, session: " + p0 + ", requestId: " + p1 + ", errCode: " + p2);
        component.invokeOptionError(callback, p0, p1, p2);
    }

    @Override
    public final void onSuccess(int p0, int p1, String p2) {
        TuyaLogger.logVerbose("CameraComponent", "snapShot Success, session: " + p0 + ", requestId: " + p1 + ", data: " + p2);
        component.invokeOptionSuccess(callback, p0, p1, p2);
    }
}
