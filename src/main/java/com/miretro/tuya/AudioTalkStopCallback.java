/*
 * Reports the result of stopping a camera audio talk back to JS. Both outcomes are logged under
 * the camera tag and then forwarded, with their session and request ids, to the owning
 * CameraComponent's invokeOptionSuccess or invokeOptionError along with the JS callback captured
 * at construction.
 */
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
     * The session and request ids are passed to JS unchanged.
     */
    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug(TAG, "stopAudioTalk success, sessionId: " + sessionId + ", requestId: " + requestId + ", data: " + data);
        cameraComponent.invokeOptionSuccess(callback, sessionId, requestId, data);
    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError(TAG, "stopAudioTalk failed, sessionId: " + sessionId + ", requestId: " + requestId + ", errCode: " + errCode);
        // The SDK error code is forwarded as received, and callback is passed on without a null
        // check, so a null callback is left to invokeOptionError to handle.
        cameraComponent.invokeOptionError(callback, sessionId, requestId, errCode);
    }
}
