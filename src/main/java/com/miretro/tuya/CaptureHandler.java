/*
 * Drives the camera QR scanning loop on the activity's thread. The constructor starts the decode
 * thread, starts the preview if a camera is open and not yet previewing, and requests the first
 * frame for the decode thread's handler. state is 1 while a frame is out for decoding and 2 after
 * a result. Message 1001 delivers a result, 1002 requests the next frame, and 1003 restarts
 * scanning only when no frame is pending.
 */
package com.miretro.tuya;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

/**
 * 扫描处理
 * scanned processing
 */
public final class CaptureHandler extends Handler {
    public final ScannerActivity activity;
    public final CameraConfigManager cameraManager;
    public final DecodeThread decodeThread;
    public int state;

    public CaptureHandler(ScannerActivity activity) {
        this.activity = activity;
        this.cameraManager = activity.cameraManager;

        decodeThread = new DecodeThread(activity);
        decodeThread.start();

        // Starting at 2 lets the check below run the same restart path that message 1003 uses.
        state = 2;
        CameraInfo info = cameraManager.cameraInfo;

        if (info != null && !cameraManager.previewing) {
            info.camera.startPreview();
            cameraManager.previewing = true;
        }

        if (state == 2) {
            TuyaLogger.logDebug("CaptureHandler", "restartPreviewAndDecode");
            state = 1;

            try {
                // Waits on the decode thread's latch before its handler is read. An interrupt is
                // only printed, and the frame request still goes ahead.
                this.decodeThread.latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Asks for a single frame; the next one is requested only on message 1002 or 1003.
            cameraManager.requestPreviewFrame(decodeThread.handler);
        }

    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1001:
                state = 2;
                // The Result's toString text goes to the shared static callback, and then the
                // scanner activity closes.
                activity.lastResult =
                        ((Result) message.obj);
                ScannerActivity.resultCallback.onResult(
                        String.valueOf(activity.lastResult));

                activity.finish();
                break;
            case 1002:
                state = 1;

                try {
                    decodeThread.latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                cameraManager.requestPreviewFrame(decodeThread.handler);
                break;
            case 1003:
                // While state is 1 a frame is already out, so this branch does nothing and no
                // second request is issued.
                if (state == 2) {
                    TuyaLogger.logDebug("CaptureHandler", "restartPreviewAndDecode");
                    state = 1;

                    try {
                        decodeThread.latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    cameraManager.requestPreviewFrame(decodeThread.handler);
                }
                break;
            default:
                break;
        }
    }
}
