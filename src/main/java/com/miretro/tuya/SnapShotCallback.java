/*
 * Relays the result of a camera snapshot to the script callback through CameraComponent. A failure
 * is logged as an error and passed on with its session id, request id and error code. A success is
 * logged at verbose level and passed on with its data string.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class SnapShotCallback implements OperationDelegateCallBack {
    public final CameraComponent component;
    public final UniJSCallback callback;

    public SnapShotCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError("CameraComponent", "snapShot Failed, session: " + sessionId + ", requestId: " + requestId + ", errCode: " + errCode);
        component.invokeOptionError(callback, sessionId, requestId, errCode);
    }

    @Override
    public final void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logVerbose("CameraComponent", "snapShot Success, session: " + sessionId + ", requestId: " + requestId + ", data: " + data);
        component.invokeOptionSuccess(callback, sessionId, requestId, data);
    }
}
