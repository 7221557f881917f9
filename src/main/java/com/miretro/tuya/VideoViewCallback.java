/*
 * Connects the camera view's lifecycle to P2P playback. When the video view is created, it has the
 * component's cameraP2P generate its view from cameraView.createdView(), or logs an error if
 * cameraP2P is null. Clicks are only logged.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.middleware.widget.AbsVideoViewCallback;
import com.miretro.tuyalib.CameraComponent;

public final class VideoViewCallback extends AbsVideoViewCallback {

    public final CameraComponent component;

    public VideoViewCallback(CameraComponent component) {
        this.component = component;
    }

    @Override
    public final void onCreated(Object obj) {
        TuyaLogger.logVerbose("CameraComponent", "cameraView videoView onCreated");
        // If cameraP2P is still null at this moment, the view is not generated, and nothing here
        // tries again later.
        if (null != this.component.cameraP2P) {
            Object obj2 = this.component.cameraView.createdView();
            this.component.cameraP2P.generateCameraView(obj2);
        } else {
            TuyaLogger.logError("CameraComponent", "cameraP2P is null, generateCameraView failed");
        }
    }

    @Override
    public final void videoViewClick() {
        TuyaLogger.logVerbose("CameraComponent", "cameraView videoViewClick");
    }
}
