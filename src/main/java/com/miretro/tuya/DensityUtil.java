package com.miretro.tuya;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Converts dp sizes to pixels and writes QR codes to image files.
 */
public abstract class DensityUtil {
    /**
     * Uses the display density of the system resources, so it needs no context.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Encodes content as a size x size QR code into a PNG in the app's files directory. Returns
     * the file's path, or "" when encoding or writing fails.
     */
    public static String createQrCodeFile(Context context, String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            File file = new File(context.getFilesDir(), "qrcode_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            return file.getPath();
        } catch (Exception e) {
            TuyaLogger.logError("DensityUtil", "create qrcode file failed: " + e.getMessage());
            return "";
        }
    }
}
