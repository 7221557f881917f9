/*
 * Forwards one camera preview frame to the decode handler as a message. The message carries the
 * preview width and height as its int arguments and the raw bytes as its object. The handler is
 * cleared after sending, so later frames are dropped until a new handler is set.
 */
package com.miretro.tuya;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Message;

/**
 * 预览帧回调
 * preview frame callback
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public final CameraPreview cameraPreview;
    public DecodeHandler handler;
    /**
     * 消息识别码
     */
    public int messageWhat;

    public PreviewFrameCallback(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        Point size = cameraPreview.previewSize;
        if (size != null && handler != null) {
            Message message = handler.obtainMessage(messageWhat, size.x, size.y, bytes);
            message.sendToTarget();
            this.handler = null;
        }

    }
}
