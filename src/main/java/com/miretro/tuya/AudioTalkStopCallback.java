package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class AudioTalkStopCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;
    public final UniJSCallback callback;

    public AudioTalkStopCallback(CameraComponent cameraComponent, UniJSCallback callback) {
        this.cameraComponent = cameraComponent;
        this.callback = callback;
    }

    /**
     * i is the session id and i1 is the request id, as the log labels them. Both are passed to JS
     * unchanged.
     */
    @Override
    public void onSuccess(int i, int i1, String data) {
        TuyaLogger.logDebug(TAG, "stopAudioTalk success, sessionId: " + i + ", requestId: " + i1 + ", data: " + data);
        cameraComponent.invokeOptionSuccess(callback, i, i1, data);
    }

    /**
     * The numeric errCode is passed straight to invokeOptionError, and the call is not retried.
     */
    @Override
    public void onFailure(int i, int i1, int errCode) {
        TuyaLogger.logError(TAG, "stopAudioTalk failed, sessionId: " + i + ", requestId: " + i1 + ", errCode: " + errCode);
        cameraComponent.invokeOptionError(callback, i, i1, errCode);
    }
}
