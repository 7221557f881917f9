package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

public final class StopPreviewCallback implements OperationDelegateCallBack {
    private static final String TAG = "CameraComponent";
    public final CameraComponent cameraComponent;

    public StopPreviewCallback(CameraComponent cameraComponent) {
        this.cameraComponent = cameraComponent;
    }

    /**
     * post runs the view change on the UI thread, as Android views require. Both outcomes show the
     * same finish view, so the UI leaves preview even when stopping fails.
     */
    @Override
    public void onSuccess(int i, int i1, String data) {
        TuyaLogger.logDebug(TAG, "stopPreview success, sessionId: " + i + ", requestId: " + i1 + ", data: " + data);
        cameraComponent.cameraView.post(() -> cameraComponent.showStopPreviewFinishView());
    }

    @Override
    public void onFailure(int i, int i1, int errCode) {
        TuyaLogger.logError(TAG, "stopPreview failed, sessionId: " + i + ", requestId: " + i1 + ", errCode: " + errCode);
        cameraComponent.cameraView.post(() -> cameraComponent.showStopPreviewFinishView());
    }
}
