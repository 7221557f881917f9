/*
 * Passes the result of a stop-record request to JS through cameraComponent.invokeOptionSuccess or
 * invokeOptionError, with its session and request ids. Unlike StartRecordCallback, it leaves
 * isRecording and recordStatus untouched.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class StopRecordCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;
    public final UniJSCallback callback;

    public StopRecordCallback(CameraComponent cameraComponent, UniJSCallback callback) {
        this.cameraComponent = cameraComponent;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int session, int requestId, String data) {
        // Both outcomes are logged below info level, success at verbose (1) and failure at debug
        // (2), so under the default minimum level of 3 neither is written.
        TuyaLogger.logVerbose(TAG, "stopRecord Success, session: " + session + ", requestId: " + requestId + ", data: " + data);
        cameraComponent.invokeOptionSuccess(callback, session, requestId, data);
    }

    @Override
    public void onFailure(int session, int requestId, int errCode) {
        TuyaLogger.logDebug(TAG, "stopRecord Failed, sessionId: " + session + ", requestId: " + requestId + ", errCode: " + errCode);
        cameraComponent.invokeOptionError(callback, session, requestId, errCode);
    }
}
