/*
 * Gives DecodeHandler a looper thread of its own. handler is null until run creates it and counts
 * down latch, so readers should await latch first. The loop runs until a 2002 message quits it.
 */
package com.miretro.tuya;

import android.os.Looper;

import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {
    public final ScannerActivity activity;
    public final CountDownLatch latch = new CountDownLatch(1);
    public DecodeHandler handler;

    public DecodeThread(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity);
        latch.countDown();
        Looper.loop();
    }
}
