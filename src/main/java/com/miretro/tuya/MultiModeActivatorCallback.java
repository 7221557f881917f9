/*
 * Adapts the SDK's multi-mode activation listener to an ActiveNetCallback, the same way
 * BleActivatorCallback does for Bluetooth. Success hands over the device bean. Failure converts
 * the int code to a string, so the -1 sent by ActivatorTokenCallback becomes "-1".
 */
package com.miretro.tuya;

import com.calverex.smart.sdk.api.IMultiModeActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;

// 多模设备激活回调
public final class MultiModeActivatorCallback implements IMultiModeActivatorListener {
    public final ActiveNetCallback handler;

    public MultiModeActivatorCallback(ActiveNetCallback handler) {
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
