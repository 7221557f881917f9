/*
 * Reports a P2P disconnect result to JS through the owning CameraComponent. Each outcome is logged
 * first. It is then forwarded with its session and request ids to invokeOptionSuccess or
 * invokeOptionError, but only when a JS callback was supplied.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class DisconnectP2pUniJsCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;
    public final UniJSCallback callback;

    public DisconnectP2pUniJsCallback(CameraComponent cameraComponent, UniJSCallback callback) {
        this.cameraComponent = cameraComponent;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug(TAG, "disconnect p2p success, sessionId: " + sessionId + ", requestId: " + requestId + ", data: " + data);
        // The log is written before this check, so a disconnect without a JS callback is still
        // recorded; with a null callback nothing else happens.
        if (callback == null) return;
        cameraComponent.invokeOptionSuccess(callback, sessionId, requestId, data);
    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError(TAG, "disconnect p2p failed, sessionId: " + sessionId + "requestId: " + requestId + ", errCode: " + errCode);
        if (callback == null) return;
        cameraComponent.invokeOptionError(callback, sessionId, requestId, errCode);
    }
}
