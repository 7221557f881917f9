/*
 * Single result callback for DP operations. In IpcDeviceController's query path, message carries
 * the value read on success and code is empty.
 */
package com.miretro.tuya;

public interface DpResultCallback {
    void onResult(boolean success, String code, String message);
}
