/*
 * Adds a scanned Bluetooth device, enriched with product info, to a shared JSON array. On success
 * the product name is set on the scan bean, the bean is converted to JSON, the icon is added and
 * the object is appended. On error the device is only logged and never added.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.api.IThingDataCallback;

public final class DeviceInfoCallback implements IThingDataCallback {
    public final ScanDeviceBean bean;
    public final JSONArray devices;

    public DeviceInfoCallback(ScanDeviceBean bean, JSONArray devices) {
        this.bean = bean;
        this.devices = devices;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        LogHelper.logWithTag("getActivatorDeviceInfo error, code: ", errorCode, ", message: ", errorMessage, "DeviceModule");
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast without a check, and the name is written into the scan bean itself
        // rather than a copy.
        ConfigProductInfoBean info = (ConfigProductInfoBean) result;
        TuyaLogger.logDebug("DeviceModule", "get Device info success, name: " + info.getName() + ", icon: " + info.getIcon());
        bean.setName(info.getName());
        JSONObject deviceJson = (JSONObject) JSON.toJSON(bean);
        deviceJson.put("icon", info.getIcon());
        // One entry is appended per successful lookup.
        devices.add(deviceJson);
    }
}
