// Stand-in for the device SDK: the camera DP helper returned by ThingIPCSdk.createIPCDpHelper(devId).
package com.calverex.smart.android.camera.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calverex.smart.android.camera.sdk.api.IThingIPCDpHelper;
import com.calverex.smart.android.camera.sdk.callback.IQueryDpsCallback;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.sdk.api.IResultCallback;

class IPCDpHelper implements IThingIPCDpHelper {
    private final String devId;

    IPCDpHelper(String devId) {
        this.devId = devId;
    }

    @Override
    public <T> T getCurrentValue(String dpCode, Class<T> type) {
        JSONObject camera = World.camera(devId);
        return camera == null ? null : convert(World.map(camera, "dps").get(dpCode), type);
    }

    @Override
    public void queryDpValueFromRemote(String dpCode, IQueryDpsCallback callback, Class<?> type) {
        JSONObject camera = World.camera(devId);
        if (camera == null) {
            World.post(() -> callback.onQueryDpsFail(devId, "DEVICE_NOT_EXIST", devId + " is not a camera"));
            return;
        }
        // The value comes from the world camera's in-memory "dps" map, not from the device, unlike
        // the SDK, which asks the camera for it.
        Object value = World.map(camera, "dps").get(dpCode);
        if (value == null) {
            World.post(() -> callback.onQueryDpsFail(devId, "DP_NOT_EXIST", "camera " + devId + " has no DP " + dpCode));
            return;
        }
        Object result = convert(value, type);
        World.post(() -> callback.onQueryDpsSuccess(devId, result));
    }

    @Override
    public void publishDps(String dpCode, Object value, IResultCallback callback) {
        JSONObject camera = World.camera(devId);
        if (camera == null) {
            if (callback != null) {
                World.post(() -> callback.onError("DEVICE_NOT_EXIST", devId + " is not a camera"));
            }
            return;
        }
        World.map(camera, "dps").put(dpCode, value);
        if (callback != null) {
            World.post(callback::onSuccess);
        }
    }

    @Override
    public void onDestroy() {
        // Nothing is held beyond the device id.
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> type) {
        if (value == null || type == null || type.isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) JSON.toJSONString(value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }
}
