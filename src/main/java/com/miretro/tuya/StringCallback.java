package com.miretro.tuya;

/**
 * Set as ScannerActivity.resultCallback. Receives the scan result's string form.
 */
public interface StringCallback {
    /**
     * 结果值回调
     * result value callback
     */
    void onResult(String value);
}
