// Stand-in for the device SDK: the BLE + Wi-Fi activator made by getActivator().newMultiModeActivator().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.sdk.api.IMultiModeActivatorListener;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

import java.util.HashMap;
import java.util.Map;

public class ThingMultiModeActivator {
    public static final int ERROR_NOT_IN_RANGE = -1;
    public static final int ERROR_NO_HOME = -2;
    public static final int ERROR_BAD_TOKEN = -3;
    public static final int ERROR_NO_WIFI = -4;

    /** Activations not yet answered, by uuid; shared so any activator can stop them. */
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
        JSONObject ble = World.bleDevice(bean.uuid);
        if (ble == null) {
            fail(listener, ERROR_NOT_IN_RANGE, "no BLE device in range with uuid " + bean.uuid);
            return;
        }
        if (World.home(bean.homeId) == null) {
            fail(listener, ERROR_NO_HOME, "no home with id " + bean.homeId);
            return;
        }
        Long tokenHome = World.tokenHome(bean.token);
        if (tokenHome == null || tokenHome != bean.homeId) {
            fail(listener, ERROR_BAD_TOKEN, "token " + bean.token + " was not issued for home " + bean.homeId);
            return;
        }
        if (isEmpty(bean.ssid) || isEmpty(bean.pwd)) {
            fail(listener, ERROR_NO_WIFI, "Wi-Fi name and password are required");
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

    private static void fail(IMultiModeActivatorListener listener, int code, String message) {
        World.post(() -> listener.onFailure(code, message, null));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
