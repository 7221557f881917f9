/*
 * Keeps the camera component's recording flags in step with the SDK result of a start-record
 * request, then reports that result to JS. isRecording and recordStatus are both set, to true on
 * success and false on failure, before the JS callback is invoked. The component state is
 * therefore already updated when JS hears the outcome.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

// 开始录像回调
public final class StartRecordCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;
    public final UniJSCallback callback;

    public StartRecordCallback(CameraComponent cameraComponent, UniJSCallback callback) {
        this.cameraComponent = cameraComponent;
        this.callback = callback;
    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {
        cameraComponent.isRecording = false;
        cameraComponent.recordStatus = false;
        TuyaLogger.logError(TAG, "startRecord failed, errCode: " + errCode);
        cameraComponent.invokeOptionError(callback, sessionId, requestId, errCode);
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        cameraComponent.isRecording = true;
        cameraComponent.recordStatus = true;
        TuyaLogger.logDebug(TAG, "startRecord success");
        cameraComponent.invokeOptionSuccess(callback, sessionId, requestId, data);
    }
}
