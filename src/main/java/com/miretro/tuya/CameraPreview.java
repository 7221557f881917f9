package com.miretro.tuya;

import android.graphics.Point;

/**
 * The camera's preview size, which is also the resolution that frames arrive in. Both stay null
 * until the camera is opened.
 */
public final class CameraPreview {
    public Point previewSize;
    public Point cameraResolution;
}
