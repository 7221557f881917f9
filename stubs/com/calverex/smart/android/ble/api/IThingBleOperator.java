// Stand-in for the device SDK: IThingBleOperator.
package com.calverex.smart.android.ble.api;

public interface IThingBleOperator {
    void startLeScan(int timeoutMs, LeScanResponse response);

    void stopLeScan();
}
