/*
 * Adapts the SDK's Bluetooth activation listener to an ActiveNetCallback. Success passes the
 * device bean straight through. Failure turns the int code into its decimal string (for example, 3
 * becomes "3") before calling handleError with the message and the SDK handle.
 */
package com.miretro.tuya;

import com.calverex.smart.sdk.api.IBleActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;

// 蓝牙设备激活回调
public final class BleActivatorCallback implements IBleActivatorListener {
    public final ActiveNetCallback handler;

    public BleActivatorCallback(ActiveNetCallback handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(DeviceBean deviceBean) {
        handler.handleSuccess(deviceBean);
    }

    @Override
    public void onFailure(int code, String error, Object handle) {
        handler.handleError(String.valueOf(code), error, handle);
    }
}
