// Stand-in for the device SDK: the BLE activator made by getActivator().newBleActivator().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.sdk.api.IBleActivatorListener;
import com.calverex.smart.sdk.bean.BleActivatorBean;

public class ThingBleActivator {
    public static final int ERROR_NOT_IN_RANGE = -1;
    public static final int ERROR_NO_HOME = -2;

    public void startActivator(BleActivatorBean bean, IBleActivatorListener listener) {
        activate(bean.uuid, bean.homeId, null, listener);
    }

    /**
     * Adds the in-range device with that uuid to the home, unless the world or a check says no
     * (check: a code and message, or null when it passes).
     */
    static void activate(String uuid, long homeId, Object[] check, IBleActivatorListener outcome) {
        World.post(() -> {
            JSONObject ble = World.bleDevice(uuid);
            JSONObject home = World.home(homeId);
            if (ble == null) {
                outcome.onFailure(ERROR_NOT_IN_RANGE, "no BLE device in range with uuid " + uuid, null);
            } else if (home == null) {
                outcome.onFailure(ERROR_NO_HOME, "no home with id " + homeId, null);
            } else if (check != null) {
                outcome.onFailure((Integer) check[0], (String) check[1], null);
            } else {
                JSONObject dev = World.addDevice(home, ble.getString("productName"), ble.getString("productId"), uuid);
                outcome.onSuccess(World.toDeviceBean(dev));
            }
        });
    }
}
