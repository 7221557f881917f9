/*
 * Application hook for the uni-app host: on app creation it initializes the home SDK and registers
 * lifecycle callbacks that forward activity events to IpcDeviceController.instance. Sub-process
 * creation does nothing.
 */
package com.miretro.tuyalib;

import android.app.Application;

import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.miretro.tuya.ActivityLifecycleAdapter;
import com.miretro.tuya.IpcDeviceController;
import com.miretro.tuya.TuyaLogger;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class TuyaAppProxy implements UniAppHookProxy {
    @Override
    public void onSubProcessCreate(Application app) {
    }

    @Override
    public void onCreate(Application app) {
        TuyaLogger.logDebug("", "Tuya Plugin init");
        ThingHomeSdk.init(app);
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(IpcDeviceController.instance::onActivityLifecycle));
    }
}
