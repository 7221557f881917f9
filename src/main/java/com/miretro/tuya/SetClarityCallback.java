/*
 * Relays the result of a clarity change on the camera player to the script callback through
 * CameraComponent. A failure is logged as an error and passed on with its session id, request id
 * and error code. A success is logged at debug level and passed on with its data string.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class SetClarityCallback implements OperationDelegateCallBack {
    public final CameraComponent component;
    public final UniJSCallback callback;

    public SetClarityCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError("CameraComponent", "setClarity Failed, session: " + sessionId + ", requestId: " + requestId + ", errCode: " + errCode);
        component.invokeOptionError(callback, sessionId, requestId, errCode);
    }

    @Override
    public final void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug("CameraComponent", "setClarity Success, session: " + sessionId + ", requestId: " + requestId + ", data: " + data);
        component.invokeOptionSuccess(callback, sessionId, requestId, data);
    }
}
