/*
 * Reports the result of sending a data point to an IPC device and keeps the controller's privacy
 * flag in step. Success always reports to the listener first. Then, only for the "privacy_model"
 * code with a String value, a non-empty value means privacy on and an empty one means off.
 * Listeners are notified only when that flag actually changes.
 */
package com.miretro.tuya;

import android.text.TextUtils;

import com.calverex.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

public final class SendDpCallback implements IResultCallback {
    public final IpcDeviceController manager;
    public final DpResultCallback listener;
    public final String dpCode;
    public final Object value;

    public SendDpCallback(IpcDeviceController manager, DpResultCallback listener,
                   String dpCode, Object value) {
        this.manager = manager;
        this.listener = listener;
        this.dpCode = dpCode;
        this.value = value;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        LogHelper.logWithTag("send ipc dp err, code: ", errorCode, ", message: ", errorMessage, "");
        this.listener.onResult(false, errorCode, errorMessage);
    }

    @Override
    public void onSuccess() {
        TuyaLogger.logDebug("", "send ipc dp suc " + this.dpCode);
        this.listener.onResult(true, "", "");
        if ("privacy_model".equals(this.dpCode) && (this.value instanceof String)) {
            // Example: a value of "1" gives true and "" gives false. A non-String value, such as a
            // Boolean, skips this block.
            boolean privacyMode = !TextUtils.isEmpty((String) this.value);
            // 隐私模式状态变化时通知所有监听者
            if (manager.privacyEnable != privacyMode) {
                manager.privacyEnable = privacyMode;
                for (PrivacyStatusListener privacyModeListener
                        : manager.listeners) {
                    privacyModeListener.onPrivacyChanged(privacyMode);
                }
            }
        }
    }
}
