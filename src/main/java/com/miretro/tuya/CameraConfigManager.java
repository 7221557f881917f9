package com.miretro.tuya;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera for the scanner and hands its preview frames, one per request, to the
 * decode handler.
 */
public final class CameraConfigManager {
    public final CameraPreview configManager = new CameraPreview();
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback(configManager);
    public CameraInfo cameraInfo;
    public boolean previewing;
    public Rect framingRect;
    public Rect framingRectInPreview;

    /**
     * Throws when the device has no back camera or it cannot show on the holder.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        configManager.previewSize = new Point(size.width, size.height);
        configManager.cameraResolution = new Point(size.width, size.height);
        cameraInfo = new CameraInfo(camera, size.width, size.height);
    }

    /**
     * A centred square of three quarters of the shorter side, so it always fits inside the
     * camera resolution. Null before the camera is opened.
     */
    public synchronized Rect getFramingRect() {
        Point resolution = configManager.cameraResolution;
        if (framingRect == null && resolution != null) {
            int side = Math.min(resolution.x, resolution.y) * 3 / 4;
            int left = (resolution.x - side) / 2;
            int top = (resolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Asks the camera for one preview frame, which reaches handler as message 2001.
     */
    public void requestPreviewFrame(DecodeHandler handler) {
        if (cameraInfo != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.messageWhat = 2001;
            cameraInfo.camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void closeDriver() {
        if (cameraInfo != null) {
            cameraInfo.camera.stopPreview();
            cameraInfo.camera.release();
            cameraInfo = null;
            previewing = false;
        }
    }
}
