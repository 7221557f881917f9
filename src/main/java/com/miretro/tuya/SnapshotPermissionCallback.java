package com.miretro.tuya;

import com.alibaba.fastjson.JSONObject;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class SnapshotPermissionCallback implements UniJSCallback {
    public final CameraComponent component;
    public final UniJSCallback callback;

    public SnapshotPermissionCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void invoke(Object o) {
        JSONObject jsonObject;
        boolean flag = false;
        // Permission counts as granted when the reply is a JSONObject whose "state" is true or 1.
        // Anything else is reported as error -107.
        if (o instanceof JSONObject) {
            jsonObject = (JSONObject)o;
            if (jsonObject.getBooleanValue("state")) {
                flag = true;
            }
        }

        if (flag) {
            component.snapShot(callback);
        } else {
            TuyaLogger.logError("CameraComponent", "snapshot failed, without storage permission");
            component.invokeError(callback, "-107", "lack storage permission");
        }
    }

    /**
     * Keep-alive invocations are ignored. Only a single invoke triggers the snapshot.
     */
    @Override
    public final void invokeAndKeepAlive(Object o) {
    }
}
