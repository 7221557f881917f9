package com.miretro.tuya;

import com.google.zxing.Result;
import com.miretro.tuyalib.base.qrcode.ui.PhotoActivity;

/**
 * Posted to the UI thread by QrDecodeTask. The result is null when nothing was decoded.
 */
public final class ScanResultRunnable implements Runnable {
    public ScanResultRunnable(Result result) {
    }

    @Override
    public void run() {
        int defaultRequest = PhotoActivity.defaultRequest;
    }
}
