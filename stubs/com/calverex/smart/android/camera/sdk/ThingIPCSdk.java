// Stand-in for the device SDK: ThingIPCSdk, the camera entry point backed by the in-memory World.
package com.calverex.smart.android.camera.sdk;

import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.android.camera.sdk.api.IThingIPCDpHelper;

public final class ThingIPCSdk {
    private static final IThingIPCCore CORE = new IPCCore();

    private ThingIPCSdk() {
    }

    public static IThingIPCCore getCameraInstance() {
        return CORE;
    }

    public static IThingIPCDpHelper createIPCDpHelper(String devId) {
        return new IPCDpHelper(devId);
    }
}
