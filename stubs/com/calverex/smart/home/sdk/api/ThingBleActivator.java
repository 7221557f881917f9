// Stand-in for the device SDK: the BLE activator made by getActivator().newBleActivator().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.sdk.api.IBleActivatorListener;
import com.calverex.smart.sdk.bean.BleActivatorBean;

import java.util.HashMap;
import java.util.Map;

public class ThingBleActivator {
    public static final int ERROR_NOT_IN_RANGE = -1;
    public static final int ERROR_NO_HOME = -2;

    /** Activations not yet answered, by uuid; shared so any activator can stop them. */
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public void startActivator(BleActivatorBean bean, IBleActivatorListener listener) {
        JSONObject ble = World.bleDevice(bean.uuid);
        if (ble == null) {
            World.post(() -> listener.onFailure(ERROR_NOT_IN_RANGE, "no BLE device in range with uuid " + bean.uuid, null));
            return;
        }
        if (World.home(bean.homeId) == null) {
            World.post(() -> listener.onFailure(ERROR_NO_HOME, "no home with id " + bean.homeId, null));
            return;
        }
        stopActivator(bean.uuid);
        Runnable activation = new Runnable() {
            @Override
            public void run() {
                PENDING.remove(bean.uuid, this);
                JSONObject home = World.home(bean.homeId);
                if (home == null) {
                    listener.onFailure(ERROR_NO_HOME, "no home with id " + bean.homeId, null);
                    return;
                }
                JSONObject dev = World.addDevice(home, ble.getString("productName"), ble.getString("productId"), bean.uuid);
                listener.onSuccess(World.toDeviceBean(dev));
            }
        };
        PENDING.put(bean.uuid, activation);
        World.post(activation);
    }

    public void stopActivator(String uuid) {
        Runnable activation = PENDING.remove(uuid);
        if (activation != null) {
            World.cancel(activation);
        }
    }
}
