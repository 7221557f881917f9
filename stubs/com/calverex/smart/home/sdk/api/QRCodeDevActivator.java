// Stand-in for the device SDK: the activator made by newQRCodeDevActivator(builder).
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.home.sdk.builder.ThingQRCodeActivatorBuilder;
import com.calverex.smart.sdk.api.IThingActivator;
import com.calverex.smart.sdk.api.IThingSmartActivatorListener;

public class QRCodeDevActivator implements IThingActivator {
    private final String uuid;
    private final long homeId;
    private IThingSmartActivatorListener listener;
    private Runnable pendingStep;
    private Runnable pendingActivation;

    public QRCodeDevActivator(ThingQRCodeActivatorBuilder builder) {
        this.uuid = builder.getUuid();
        this.homeId = builder.getHomeId();
        this.listener = builder.getListener();
    }

    @Override
    public void start() {
        stop();
        IThingSmartActivatorListener l = listener;
        if (l == null) {
            return;
        }
        if (World.home(homeId) == null) {
            World.post(() -> l.onError("HOME_NOT_EXIST", "no home with id " + homeId));
            return;
        }
        if (!ThingActivatorManager.knownQrUuid(uuid)) {
            World.post(() -> l.onError("DEVICE_NOT_EXIST", "no device with uuid " + uuid));
            return;
        }
        pendingStep = () -> {
            pendingStep = null;
            l.onStep("device_find", uuid);
        };
        pendingActivation = () -> {
            pendingActivation = null;
            JSONObject dev = World.addDevice(World.home(homeId), "Device " + uuid, "", uuid);
            l.onActiveSuccess(World.toDeviceBean(dev));
        };
        World.post(pendingStep);
        World.post(pendingActivation);
    }

    @Override
    public void stop() {
        if (pendingStep != null) {
            World.cancel(pendingStep);
            pendingStep = null;
        }
        if (pendingActivation != null) {
            World.cancel(pendingActivation);
            pendingActivation = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        listener = null;
    }
}
