// Stand-in for the device SDK: LeScanResponse.
package com.calverex.smart.android.ble.api;

public interface LeScanResponse {
    void onResult(ScanDeviceBean bean);
}
