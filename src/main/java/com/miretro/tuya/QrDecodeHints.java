/*
 * One static set of ZXing decode hints, built once at class load and handed to the
 * MultiFormatReader that decode creates for each frame.
 */
package com.miretro.tuya;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;

public abstract class QrDecodeHints {
    /**
     * ZXing checks TRY_HARDER by key presence only, so the QR_CODE value simply switches it on.
     */
    public final static EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    static {
        // 存储解码需要用的格式
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        // 忽略二维码周围的文字灰色方框
        hints.put(DecodeHintType.PURE_BARCODE, true);
        // 自动根据/识别快速模式
        hints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        // 字符格式
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }
}
