/*
 * Relays events from the QR-code device activator started in QrCodeParseCallback to that owner's
 * DeviceResultCallback. Errors, success and intermediate steps pass through unchanged, and each
 * event is dropped when the owner has no callback.
 */
package com.miretro.tuya;

import com.calverex.smart.sdk.api.IThingSmartActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;

public final class QrActivatorListener implements IThingSmartActivatorListener {
    public final QrCodeParseCallback owner;

    public QrActivatorListener(QrCodeParseCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        // Errors are logged before the null check, so they are recorded even when no callback is
        // set.
        LogHelper.logWithTag("QRCode onError >> errorCode: ", errorCode, ", errorMsg: ", errorMsg, "NetworkActive");
        if (this.owner.callback != null) {
            this.owner.callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public final void onActiveSuccess(DeviceBean deviceBean) {
        if (this.owner.callback != null) {
            this.owner.callback.onSuccess(deviceBean);
        }
    }

    @Override
    public final void onStep(String step, Object data) {
        if (this.owner.callback != null) {
            this.owner.callback.onStep(step, data);
        }
    }
}
