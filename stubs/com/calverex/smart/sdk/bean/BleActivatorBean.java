// Stand-in for the device SDK: BleActivatorBean.
package com.calverex.smart.sdk.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;

public class BleActivatorBean {
    public long homeId;
    public String address;
    public int deviceType;
    public String uuid;
    public String productId;
    public boolean isShare;

    public BleActivatorBean(ScanDeviceBean bean) {
    }
}
