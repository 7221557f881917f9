/*
 * Receives events from the camera Wi‑Fi activator built in CameraQrTokenCallback and forwards them
 * to that owner's DeviceActivateCallback. The pairing QR content, or the result of rendering it to
 * a file, goes out as a create_qrcode step; errors become failures, and the paired DeviceBean
 * becomes success. The owner's options and context decide whether the file is rendered.
 */
package com.miretro.tuya;

import android.text.TextUtils;

import com.calverex.smart.sdk.api.IThingSmartCameraActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;

public final class CameraActivatorListener implements IThingSmartCameraActivatorListener {
    
    public final CameraQrTokenCallback owner;

    public CameraActivatorListener(CameraQrTokenCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onQRCodeSuccess(String qrcodeResult) {
        TuyaLogger.logDebug("NetworkActive", "onQRCodeSuccess");
        if (this.owner.params.containsKey("is_return_path") && this.owner.params.getBoolean("is_return_path")) {
            // With is_return_path true, the raw QR string is replaced by the result of
            // DensityUtil.createQrCodeFile for a square of the given size, 200 by default; an
            // empty return counts as failure below.
            int size = this.owner.params.containsKey("size") ? this.owner.params.getInteger("size") : 200;
            qrcodeResult = DensityUtil.createQrCodeFile(this.owner.context, qrcodeResult, size);
        }
        // The same check also catches an empty QR string from the SDK itself when no file is
        // requested.
        if (TextUtils.isEmpty(qrcodeResult)) {
            TuyaLogger.logError("NetworkActive", "createAndSaveQRCode failed, qrcodeResult: " + qrcodeResult);
            this.owner.callback.onFailure("-100", "create QRCode failed");
            return;
        }
        this.owner.callback.onStep("create_qrcode", qrcodeResult);
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        LogHelper.logWithTag("onError >> errorCode: ", errorCode, ", errorMsg: ", errorMsg, "NetworkActive");
        this.owner.callback.onFailure(errorCode, errorMsg);
    }

    @Override
    public final void onActiveSuccess(DeviceBean deviceBean) {
        this.owner.callback.onSuccess(deviceBean);
    }
}
