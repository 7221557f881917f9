/*
 * IpcDeviceController calls this only when the privacy flag changes, passing the new value.
 */
package com.miretro.tuya;

public interface PrivacyStatusListener {
    void onPrivacyChanged(boolean isEnabled);
}
