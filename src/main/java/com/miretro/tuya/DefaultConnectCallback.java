/*
 * Writes the result of a P2P connect request to the debug log, with the device id given at
 * construction and the session id, request id, and either the returned data or the error code; it
 * does nothing else on success or failure.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

// 连接P2P回调
public final class DefaultConnectCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final String devId;

    public DefaultConnectCallback(String devId) {
        this.devId = devId;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug(TAG, "connect p2p success, devId: " + devId + ", sessionId: " + sessionId + ", requestId: " + requestId + ", data: " + data);
    }

    /**
     * A failure is only logged. Nothing is retried, and the error code goes nowhere but the log
     * text.
     */
    @Override
    public void onFailure(int sessionId, int requestId, int errorCode) {
        TuyaLogger.logDebug(TAG, "connect p2p failed, devId: " + devId + ", sessionId: " + sessionId + ", requestId: " + requestId + ", errorCode: " + errorCode);
    }
}
