// Stand-in for the device SDK: IThingIPCCore.
package com.calverex.smart.android.camera.sdk.api;

import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;

public interface IThingIPCCore {
    IThingSmartCameraP2P createCameraP2P(String devId);

    boolean isIPCDevice(String devId);

    int getP2PType(String devId);

    ICameraConfigInfo getCameraConfig(String devId);
}
