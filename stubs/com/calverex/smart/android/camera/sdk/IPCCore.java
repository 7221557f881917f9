// Stand-in for the device SDK: the camera core returned by ThingIPCSdk.getCameraInstance().
package com.calverex.smart.android.camera.sdk;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.api.ICameraConfigInfo;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.calverex.smart.home.sdk.World;

class IPCCore implements IThingIPCCore {
    /** P2P type of a world camera that names none ("p2pType" in its camera object). */
    static final int DEFAULT_P2P_TYPE = 4;

    @Override
    public IThingSmartCameraP2P createCameraP2P(String devId) {
        return new CameraP2P();
    }

    @Override
    public boolean isIPCDevice(String devId) {
        return World.camera(devId) != null;
    }

    @Override
    public int getP2PType(String devId) {
        JSONObject camera = World.camera(devId);
        if (camera == null) {
            return -1;
        }
        return camera.containsKey("p2pType") ? camera.getIntValue("p2pType") : DEFAULT_P2P_TYPE;
    }

    @Override
    public ICameraConfigInfo getCameraConfig(String devId) {
        return () -> {
            JSONObject camera = World.camera(devId);
            if (camera == null || camera.get("rawData") == null) {
                return null;
            }
            return JSONObject.toJSONString(camera.get("rawData"));
        };
    }
}
