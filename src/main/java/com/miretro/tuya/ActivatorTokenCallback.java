/*
 * Receives the result of an activator-token request and, on success, starts multi-mode network
 * activation for a scanned device. The constructor captures the scanned device, the Wi-Fi
 * credentials, the home id and the timeout. onSuccess copies these and the returned token into a
 * MultiModeActivatorBean and hands it to the SDK's multi-mode activator, whose outcome goes to the
 * stored MultiModeActivatorCallback. onFailure does not start activation and reports straight to
 * that same listener.
 */
package com.miretro.tuya;

import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.api.IThingActivatorGetToken;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

// 激活token回调
public final class ActivatorTokenCallback implements IThingActivatorGetToken {
    private static final String NETWORK_ACTIVE_TAG = "NetworkActive";
    public final ScanDeviceBean scanBean;
    public final String ssid;
    public final String password;
    public final long homeId;
    public final long timeout;
    public final MultiModeActivatorCallback listener;

    public ActivatorTokenCallback(ScanDeviceBean bean, String ssid, String password, long homeId, long timeout, MultiModeActivatorCallback listener) {
        this.scanBean = bean;
        this.ssid = ssid;
        this.password = password;
        this.homeId = homeId;
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String token) {
        TuyaLogger.logDebug(NETWORK_ACTIVE_TAG, "getActivatorToken success");
        // The scan bean goes to the constructor, and its type, uuid, address and mac are then
        // assigned again explicitly; the credentials, token, home id and timeout come only from
        // this callback's fields.
        MultiModeActivatorBean multiModeActivatorBean = new MultiModeActivatorBean(scanBean);
        multiModeActivatorBean.deviceType = scanBean.getDeviceType();
        multiModeActivatorBean.uuid = scanBean.getUuid();
        multiModeActivatorBean.address = scanBean.getAddress();
        multiModeActivatorBean.mac = scanBean.getMac();
        multiModeActivatorBean.ssid = ssid;
        multiModeActivatorBean.pwd = password;
        multiModeActivatorBean.token = token;
        multiModeActivatorBean.homeId = homeId;
        multiModeActivatorBean.timeout = timeout;
        // 密码与token不写入日志
        TuyaLogger.logDebug(NETWORK_ACTIVE_TAG, "multiModeDeviceNetActive >> deviceType: " + multiModeActivatorBean.deviceType +
                ", uuid: " + multiModeActivatorBean.uuid + ", address: " + multiModeActivatorBean.address +
                ", mac: " + multiModeActivatorBean.mac + ", ssid: " + multiModeActivatorBean.ssid +
                ", pwd: ***, token: ***" +
                ", homeId: " + multiModeActivatorBean.homeId + ", timeout: " + multiModeActivatorBean.timeout);
        // Activation results go to listener, the same object onFailure reports to, so one listener
        // sees both token failures and activation outcomes.
        ThingHomeSdk.getActivator().newMultiModeActivator().startActivator(multiModeActivatorBean, listener);
    }

    @Override
    public void onFailure(String errorCode, String errorMsg) {
        LogHelper.logWithTag("get token failed, code: ", errorCode, ", error: ", errorMsg, NETWORK_ACTIVE_TAG);
        // The listener takes an int code, so the string code is replaced by -1, which
        // MultiModeActivatorCallback turns into "-1"; the original code is kept only in the log,
        // and the handle is null because no activation was started.
        listener.onFailure(-1, errorMsg, null);
    }
}
