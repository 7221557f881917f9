/*
 * Passes a scan result's decoded text, or null when nothing was decoded, to the static scanner
 * callback; QrDecodeTask posts it to the UI thread.
 */
package com.miretro.tuya;

import com.google.zxing.Result;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

public final class ScanResultRunnable implements Runnable {
    public final Result result;

    public ScanResultRunnable(Result result) {
        this.result = result;
    }

    @Override
    public void run() {
        ScannerActivity.resultCallback.onResult(result == null ? null : result.getText());
    }
}
