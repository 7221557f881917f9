/*
 * Logs the outcome of a P2P disconnect for the camera held in cameraComponent, reading its devId
 * at the moment the result arrives. Neither outcome reaches JS or changes component state;
 * DisconnectP2pUniJsCallback is the variant that also reports to a JS callback.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

public final class DisconnectP2pCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;

    public DisconnectP2pCallback(CameraComponent cameraComponent) {
        this.cameraComponent = cameraComponent;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug(TAG, "disconnect p2p success, devId: " + cameraComponent.devId + ", sessionId: " + sessionId + ", requestId: " + requestId + ", data: " + data);
    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {
        // Both outcomes are logged at debug level (2), which TuyaLogger drops under its default
        // minimum level of 3.
        TuyaLogger.logDebug(TAG, "disconnect p2p failed, devId: " + cameraComponent.devId + ", sessionId: " + sessionId + ", requestId: " + requestId + ", errCode: " + errCode);
    }
}
