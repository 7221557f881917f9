/*
 * Searches a bitmap for QR codes off the UI thread and posts the text of the first code found, or
 * null, to the scanner callback on the UI thread. Pixels are read as ARGB ints, binarized with a
 * global histogram, and decoded with QRCodeMultiReader using the shared hints.
 */
package com.miretro.tuya;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.miretro.tuyalib.base.qrcode.ui.PhotoActivity;

/**
 * 二维码解析任务
 */
public final class QrDecodeTask implements Runnable {

    public final PhotoActivity activity;
    public final Bitmap bitmap;

    public QrDecodeTask(PhotoActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Result result = null;

        QRCodeMultiReader reader = new QRCodeMultiReader();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 4000x3000 image needs 12,000,000 ints, about 48 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = null;
        Result[] results = null;

        try {
            GlobalHistogramBinarizer globalHistogramBinarizer =
                    new GlobalHistogramBinarizer(luminanceSource);
            binaryBitmap = new BinaryBitmap(globalHistogramBinarizer);
            TuyaLogger.logDebug("", "width: " + binaryBitmap.getWidth() + ", height: " + binaryBitmap.getHeight());
            results = reader.decodeMultiple(binaryBitmap, QrDecodeHints.hints);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (results != null && results.length != 0) {
            // When several codes are found, only the first is used.
            result = results[0];
        }

        activity.runOnUiThread(new ScanResultRunnable(result));
    }
}
