// Stand-in for the device SDK: the BLE + Wi-Fi activator made by getActivator().newMultiModeActivator().
package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.World;
import com.calverex.smart.sdk.api.IBleActivatorListener;
import com.calverex.smart.sdk.api.IMultiModeActivatorListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

public class ThingMultiModeActivator {
    public static final int ERROR_BAD_TOKEN = -3;
    public static final int ERROR_NO_WIFI = -4;

    /**
     * As the BLE activator, but the token must be one issued for the bean's home and the Wi-Fi
     * credentials must be given.
     */
    public void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
        Long tokenHome = World.tokenHome(bean.token);
        Object[] check = null;
        if (tokenHome == null || tokenHome != bean.homeId) {
            check = new Object[]{ERROR_BAD_TOKEN, "token " + bean.token + " was not issued for home " + bean.homeId};
        } else if (bean.ssid == null || bean.ssid.isEmpty() || bean.pwd == null || bean.pwd.isEmpty()) {
            check = new Object[]{ERROR_NO_WIFI, "Wi-Fi name and password are required"};
        }
        ThingBleActivator.activate(bean.uuid, bean.homeId, check, new IBleActivatorListener() {
            @Override
            public void onSuccess(DeviceBean device) {
                listener.onSuccess(device);
            }

            @Override
            public void onFailure(int code, String error, Object handle) {
                listener.onFailure(code, error, handle);
            }
        });
    }
}
