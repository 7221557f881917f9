/*
 * Wraps one CameraComponent reference that is fixed at construction.
 */
package com.miretro.tuya;

import com.miretro.tuyalib.CameraComponent;

public final class CameraComponentHolder {

    public final CameraComponent component;

    public CameraComponentHolder(CameraComponent cameraComponent) {
        this.component = cameraComponent;
    }
}
