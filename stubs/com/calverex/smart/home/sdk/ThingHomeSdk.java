// Stand-in for the device SDK: ThingHomeSdk, the entry point backed by the in-memory World.
package com.calverex.smart.home.sdk;

import android.app.Application;

import com.calverex.smart.android.ble.api.IThingBleOperator;
import com.calverex.smart.home.sdk.api.BleOperator;
import com.calverex.smart.home.sdk.api.ThingActivatorFactory;
import com.calverex.smart.home.sdk.api.ThingActivatorManager;
import com.calverex.smart.home.sdk.api.ThingDeviceShare;
import com.calverex.smart.home.sdk.api.ThingHome;
import com.calverex.smart.home.sdk.api.ThingHomeManager;
import com.calverex.smart.home.sdk.api.ThingUserManager;

public final class ThingHomeSdk {
    private static final ThingUserManager USER = new ThingUserManager();
    private static final ThingHomeManager HOME_MANAGER = new ThingHomeManager();
    private static final ThingDeviceShare DEVICE_SHARE = new ThingDeviceShare();
    private static final ThingActivatorManager ACTIVATOR_INSTANCE = new ThingActivatorManager();
    private static final ThingActivatorFactory ACTIVATOR = new ThingActivatorFactory();
    private static final BleOperator BLE_OPERATOR = new BleOperator();

    private ThingHomeSdk() {
    }

    /** Reads the world file again, so each call starts from a fresh world. */
    public static void init(Application app) {
        World.load();
    }

    public static ThingUserManager getUserInstance() {
        return USER;
    }

    public static ThingHomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    public static ThingHome newHomeInstance(long homeId) {
        return new ThingHome(homeId);
    }

    public static ThingDeviceShare getDeviceShareInstance() {
        return DEVICE_SHARE;
    }

    public static ThingActivatorManager getActivatorInstance() {
        return ACTIVATOR_INSTANCE;
    }

    public static ThingActivatorFactory getActivator() {
        return ACTIVATOR;
    }

    public static IThingBleOperator getBleOperator() {
        return BLE_OPERATOR;
    }
}
