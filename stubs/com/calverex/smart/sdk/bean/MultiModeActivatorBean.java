// Stand-in for the device SDK: MultiModeActivatorBean.
package com.calverex.smart.sdk.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;

public class MultiModeActivatorBean {
    public int deviceType;
    public String uuid;
    public String address;
    public String mac;
    public String ssid;
    public String pwd;
    public String token;
    public long homeId;
    public long timeout;

    public MultiModeActivatorBean(ScanDeviceBean bean) {
    }
}
