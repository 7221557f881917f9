/*
 * Handles both results of a preview stop the same way. After logging, it queues
 * showStopPreviewFinishView through cameraComponent.cameraView.post instead of calling it directly
 * on the callback's thread.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

public final class StopPreviewCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;

    public StopPreviewCallback(CameraComponent cameraComponent) {
        this.cameraComponent = cameraComponent;
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug(TAG, "stopPreview success, sessionId: " + sessionId + ", requestId: " + requestId + ", data: " + data);
        cameraComponent.cameraView.post(() -> cameraComponent.showStopPreviewFinishView());
    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError(TAG, "stopPreview failed, sessionId: " + sessionId + ", requestId: " + requestId + ", errCode: " + errCode);
        // Failure also shows the finished view; the error code appears only in the log.
        cameraComponent.cameraView.post(() -> cameraComponent.showStopPreviewFinishView());
    }
}
