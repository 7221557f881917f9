/*
 * Continues QR pairing after the SDK parses the scanned text. The parsed bean's action data
 * becomes the device uuid; together with home_id and timeout from the caller's options, it is used
 * to build a QR activator, which is stored on the ActivatorManager and started. The
 * QrActivatorListener created here reads callback from this object, so progress reaches the caller
 * through it.
 */
package com.miretro.tuya;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.builder.ThingQRCodeActivatorBuilder;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.QrScanBean;

public final class QrCodeParseCallback implements IThingDataCallback {

    public final ActivatorManager manager;
    public final JSONObject params;
    public final Context context;
    public final DeviceResultCallback callback;

    public QrCodeParseCallback(ActivatorManager manager, JSONObject options, Context context, DeviceResultCallback callback) {
        this.manager = manager;
        this.params = options;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        QrScanBean bean = (QrScanBean) obj;
        TuyaLogger.logDebug("NetworkActive", "deviceQrCodeParse success >> result: " + bean);
        // A null parse result does nothing: no activator starts and the callback is not told.
        if (bean != null) {
            // The action data's string form is what the activator receives as the uuid.
            final String uuid = bean.getActionData().toString();
            long homeId = this.params.getLong("home_id");
            long timeout = this.params.getLong("timeout");
            // For example, a timeout of 0 or -5 becomes 100, while 30 is kept.
            if (timeout <= 0) {
                timeout = 100L;
            }

            ThingQRCodeActivatorBuilder builder = new ThingQRCodeActivatorBuilder()
                    .setUuid(uuid)
                    .setHomeId(homeId)
                    .setContext(this.context)
                    .setTimeOut(timeout)
                    .setListener(new QrActivatorListener(this));
            // Replaces whatever QR activator the manager held.
            this.manager.qrActivator = ThingHomeSdk.getActivatorInstance().newQRCodeDevActivator(builder);
            // Events from this activator come back through the QrActivatorListener set on the
            // builder.
            this.manager.qrActivator.start();
        }
    }

    @Override
    public final void onError(String code, String error) {
        LogHelper.logWithTag("deviceQrCodeParse error >> errorCode: ", code, ", errorMessage: ", error, "NetworkActive");
        if (this.callback != null) {
            this.callback.onFailure(code, error);
        }
    }
}
