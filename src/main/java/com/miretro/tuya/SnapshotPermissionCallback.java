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
        // Permission counts as granted when the reply is a JSONObject whose "state" is true or 1.
        // Anything else is reported as error -107.
        boolean granted = o instanceof JSONObject && ((JSONObject) o).getBooleanValue("state");
        if (granted) {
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
