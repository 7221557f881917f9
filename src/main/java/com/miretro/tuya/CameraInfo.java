/*
 * Immutable pairing of an android.hardware.Camera with a width and height given at construction.
 */
package com.miretro.tuya;

import android.hardware.Camera;

public final class CameraInfo {

    public CameraInfo(Camera camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public final Camera camera;
    public final int width;
    public final int height;
}
