// Stand-in for the device SDK: the factory returned by ThingHomeSdk.getActivator().
package com.calverex.smart.home.sdk.api;

public class ThingActivatorFactory {

    public ThingBleActivator newBleActivator() {
        return new ThingBleActivator();
    }

    public ThingMultiModeActivator newMultiModeActivator() {
        return new ThingMultiModeActivator();
    }
}
