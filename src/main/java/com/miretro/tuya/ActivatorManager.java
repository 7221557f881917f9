/*
 * Starts device pairing through the ThingHomeSdk activator. activateDevice sends a scanned device
 * either to Bluetooth activation or, for Wi‑Fi configuration, to a token request; the
 * ActivatorTokenCallback for that request carries the credentials and timeout onward.
 * activateByQrCode opens a scanner screen and hands the scanned text to the SDK's QR parser. The
 * two instance fields hold the latest camera and QR activators, which CameraQrTokenCallback and
 * QrCodeParseCallback assign when they build one, so a later start replaces the earlier reference.
 * Failures detected here reach the caller's callback as string codes rather than as exceptions.
 */
package com.miretro.tuya;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.sdk.api.IThingActivator;
import com.calverex.smart.sdk.api.IThingCameraDevActivator;
import com.calverex.smart.sdk.bean.BleActivatorBean;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

public final class ActivatorManager {
    /**
     * Set by CameraQrTokenCallback each time it builds a camera activator; null until the first
     * one.
     */
    public IThingCameraDevActivator cameraActivator = null;
    /**
     * Set by QrCodeParseCallback to the activator it starts, replaced on each successful parse.
     */
    public IThingActivator qrActivator = null;

    /**
     * Needs device, a ScanDeviceBean as JSON, and home_id, or fails with -101, as does a config
     * type other than single or wifi. Parse errors and a null config type fail with -104.
     */
    public static void activateDevice(JSONObject options, ActiveNetCallback callback) {
        // Both keys are checked before any parsing, so a missing home_id fails with -101 even when
        // the device string is valid.
        if (!options.containsKey("device") || !options.containsKey("home_id")) {
            callback.handleError("-101", "device or home param is null", null);
            return;
        }
        String deviceStr = options.getString("device");
        if (TextUtils.isEmpty(deviceStr)) {
            callback.handleError("-101", "device is empty", null);
        } else {
            try {
                // fastjson maps the JSON string onto ScanDeviceBean; malformed JSON throws and
                // ends in the catch as -104.
                ScanDeviceBean scanDeviceBean = JSON.parseObject(deviceStr, ScanDeviceBean.class);
                if (scanDeviceBean == null) {
                    callback.handleError("-101", "device is empty", null);
                    return;
                }
                long homeId = options.getLong("home_id");
                String configType = scanDeviceBean.getConfigType();
                // The match is exact and case-sensitive against the two literal type strings.
                if (configType.equals("config_type_single")) {
                    activateBleDevice(homeId, scanDeviceBean, new BleActivatorCallback(callback));
                } else if (configType.equals("config_type_wifi")) {
                    // Both credentials default to empty, so a missing key and an empty value fail
                    // the same check below.
                    String wifiName = "";
                    String wifiPass = "";
                    if (options.containsKey("wifi_name")) {
                        wifiName = options.getString("wifi_name");
                    }
                    if (options.containsKey("wifi_password")) {
                        wifiPass = options.getString("wifi_password");
                    }
                    if (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiPass)) {
                        callback.handleError("-101", "wifiName or wifiPass is empty", null);
                        return;
                    }
                    // Without a caller timeout this default of 100000 is used, whereas
                    // CameraQrTokenCallback and QrCodeParseCallback default to 100.
                    long timeout = 100000L;
                    if (options.containsKey("timeout")) {
                        timeout = options.getLong("timeout");
                    }
                    // The token is fetched for homeId; ActivatorTokenCallback receives the bean,
                    // credentials, home id and timeout along with it and reports through the
                    // multi-mode wrapper around the caller's callback.
                    MultiModeActivatorCallback multiModeCallback = new MultiModeActivatorCallback(callback);
                    ThingHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ActivatorTokenCallback(scanDeviceBean, wifiName, wifiPass, homeId, timeout, multiModeCallback));
                } else {
                    callback.handleError("-101", "config type is not supported: " + configType, null);
                }
            } catch (Exception e) {
                // Any exception thrown while parsing or dispatching, including while starting the
                // Bluetooth activator or the token request, ends here.
                e.printStackTrace();
                callback.handleError("-104", e.getMessage(), null);
            }
        }
    }

    /**
     * Copies the fields the BLE activator needs from the scan result onto a new BleActivatorBean
     * and starts pairing; results go straight to the given callback. Nothing is caught here, but
     * calls made from activateDevice are covered by its catch.
     */
    public static void activateBleDevice(long homeId, ScanDeviceBean scanDeviceBean, BleActivatorCallback callback) {
        BleActivatorBean bleActivatorBean = new BleActivatorBean(scanDeviceBean);
        bleActivatorBean.homeId = homeId;
        bleActivatorBean.address = scanDeviceBean.getAddress();
        bleActivatorBean.deviceType = scanDeviceBean.getDeviceType();
        bleActivatorBean.uuid = scanDeviceBean.getUuid();
        bleActivatorBean.productId = scanDeviceBean.getProductId();
        // bit 2 of the scan flag marks a shared device
        bleActivatorBean.isShare = ((scanDeviceBean.getFlag() >> 2) & 1) == 1;
        ThingHomeSdk.getActivator().newBleActivator().startActivator(bleActivatorBean, callback);
    }

    /**
     * Opens ScannerActivity and handles its result through the static resultCallback.
     */
    public final void activateByQrCode(final Context context, JSONObject options, final DeviceResultCallback callback) {
        TuyaLogger.logVerbose("NetworkActive", "activeNetByQrCode >> options: " + options);

        // The handler lives in a static field on ScannerActivity, so a second call before the scan
        // finishes overwrites the first caller's handler. An empty or null result fails with -100
        // without contacting the SDK.
        ScannerActivity.resultCallback = result -> {
            TuyaLogger.logDebug("NetworkActive", "qrcode scanFinish >> result: " + result);
            if (TextUtils.isEmpty(result)) {
                if (callback != null) {
                    callback.onFailure("-100", "qrcode scan failed");
                }
                return;
            }
            // The lambda captures this manager so that the parse callback can store on it the QR
            // activator it creates.
            ThingHomeSdk.getActivatorInstance().deviceQrCodeParse(result, new QrCodeParseCallback(this, options, context, callback));
        };
        // This method returns right after launching the scanner; the result arrives later through
        // the handler set above.
        context.startActivity(new Intent(context, ScannerActivity.class));
    }
}
