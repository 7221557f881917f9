/*
 * Runs on the decode thread's looper and turns camera preview frames into barcode results for the
 * scanner. Message 2001 carries a frame. decode crops it to the viewfinder rectangle, tries a
 * hybrid binarizer and then a global-histogram one, and posts 1001 with the Result, or 1002, to
 * the activity's capture handler. Message 2002 marks the handler stopped and quits the looper;
 * after that every message is ignored. The crop rectangle is computed once and cached on the
 * shared camera manager under its lock.
 */
package com.miretro.tuya;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

public final class DecodeHandler extends Handler {
    public final ScannerActivity activity;
    /**
     * Once false, any messages still queued are dropped at the top of handleMessage.
     */
    public boolean running = true;
    public final CameraConfigManager cameraManager;

    public DecodeHandler(ScannerActivity activity) {
        // The manager is taken from the activity at construction, so a later change to
        // activity.cameraManager is not seen here.
        cameraManager = activity.cameraManager;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // 判断当前是否在运行
        if (!running) return;
        switch (message.what) {
            // obj holds the frame bytes, arg1 its width and arg2 its height, in the order decode
            // takes them.
            case 2001:
                // 解码请求
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case 2002:
                // 设置停止标识符
                running = false;
                // handleMessage runs on this handler's own thread, so myLooper is the decode
                // thread's looper; quitting it ends Looper.loop in DecodeThread.run.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * 展开解码
     *
     * @param buffer 传入字节码内容
     * @param width  传入的宽度
     * @param height 传入的高度
     */
    private void decode(byte[] buffer, int width, int height) {
        // An early return sends no reply, so the capture handler gets neither 1001 nor 1002 for
        // this frame.
        if (cameraManager == null || activity == null) return;
        // 创建解码对象
        MultiFormatReader reader = new MultiFormatReader();
        Result rawResult = null;
        // 设置解码需要的参数
        reader.setHints(QrDecodeHints.hints);
        // 获取矩形数据，首次使用时按预览尺寸居中计算取景框
        Rect rect;
        // The lock on the manager makes the check-then-store of framingRectInPreview happen once,
        // not in overlapping calls.
        synchronized (cameraManager) {
            if (cameraManager.framingRectInPreview == null) {
                Rect framingRect = cameraManager.getFramingRect();
                if (framingRect != null) {
                    Rect previewRect = new Rect(framingRect);
                    Point cameraResolution = cameraManager.configManager.cameraResolution;
                    // Centres a viewfinder-sized rectangle in the camera resolution. Example: a
                    // 1920x1080 resolution with a 600x600 framing rect gives top (1080-600)/2 =
                    // 240, bottom 840, left (1920-600)/2 = 660, right 1260. Only the framing
                    // rect's size is used, not its screen position.
                    previewRect.top = (cameraResolution.y - framingRect.height()) / 2;
                    previewRect.bottom = framingRect.height() + previewRect.top;
                    previewRect.left = (cameraResolution.x - framingRect.width()) / 2;
                    previewRect.right = framingRect.width() + previewRect.left;
                    cameraManager.framingRectInPreview = previewRect;
                    TuyaLogger.logDebug("CameraManager",
                            "framingRectInPreview.left: " + cameraManager.framingRectInPreview.left
                            + "---framingRectInPreview.right: " + cameraManager.framingRectInPreview.right
                            + "----framingRectInPreview.top: " + cameraManager.framingRectInPreview.top
                            + "---framingRectInPreview.bottom: " + cameraManager.framingRectInPreview.bottom
                            + "---framingRectInPreview.width: " + cameraManager.framingRectInPreview.width()
                            + "----framingRectInPreview.height: " + cameraManager.framingRectInPreview.height());
                }
            }
            // If getFramingRect returned null, rect stays null and the computation is tried again
            // on the next frame.
            rect = cameraManager.framingRectInPreview;
        }
        // 通过矩形截取部分的源图像
        PlanarYUVLuminanceSource source = rect == null ? null : new PlanarYUVLuminanceSource(
                buffer, width, height, rect.left, rect.top, rect.width(), rect.height(), false);

        // With a null rect the source is null, so both decode attempts throw inside their try
        // blocks and the frame ends with 1002.
        try {
            // 将获取到的source代入
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second pass runs only when the hybrid binarizer found nothing. A NotFoundException
        // from either pass is caught like any other failure.
        try {
            // 将获取到的source代入
            if (rawResult == null)
                rawResult = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取 scan 传入的 callbackHandler
        CaptureHandler callbackHandler = activity.captureHandler;
        // With no capture handler the result is dropped. The reply is queued to that handler's own
        // thread rather than handled here.
        if (callbackHandler != null) {
            Message message;
            // 如果结果不为空 那么传递回调
            if (rawResult != null) {
                message = Message.obtain(callbackHandler, 1001, rawResult);
            } else {
                // 否则传递失败回调
                message = Message.obtain(callbackHandler, 1002);
            }
            // 通过队列方式传递结果
            message.sendToTarget();
        }
    }

}
