// Stand-in for the device SDK: the BLE scanner returned by ThingHomeSdk.getBleOperator().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.ble.api.IThingBleOperator;
import com.calverex.smart.android.ble.api.LeScanResponse;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.home.sdk.World;

public class BleOperator implements IThingBleOperator {
    /** Bumped by every start and stop; deliveries from an older scan are dropped. */
    private int scan;

    @Override
    public void startLeScan(int timeoutMs, LeScanResponse response) {
        int current = ++scan;
        JSONArray devices = World.list("bleDevices");
        for (int i = 0; i < devices.size(); i++) {
            ScanDeviceBean bean = toScanBean(devices.getJSONObject(i));
            World.post(() -> {
                if (scan == current) {
                    response.onResult(bean);
                }
            });
        }
    }

    @Override
    public void stopLeScan() {
        scan++;
    }

    private static ScanDeviceBean toScanBean(JSONObject ble) {
        ScanDeviceBean bean = new ScanDeviceBean();
        bean.setId(ble.getString("uuid"));
        bean.setName("");
        bean.setProductId(ble.getString("productId"));
        bean.setUuid(ble.getString("uuid"));
        bean.setMac(ble.getString("mac"));
        bean.setAddress(ble.getString("address"));
        bean.setDeviceType(ble.getIntValue("deviceType"));
        bean.setConfigType(ble.getString("configType"));
        bean.setFlag(ble.getIntValue("flag"));
        return bean;
    }
}
