// Stand-in for the device SDK: the camera activator made by newCameraDevActivator(builder).
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.home.sdk.builder.ThingCameraActivatorBuilder;
import com.calverex.smart.sdk.api.IThingCameraDevActivator;
import com.calverex.smart.sdk.api.IThingSmartCameraActivatorListener;

public class CameraDevActivator implements IThingCameraDevActivator {
    private static final String DEFAULT_CAMERA =
            "{\"rawData\":{\"skill\":{\"videos\":[{\"width\":1280,\"height\":720},{\"width\":640,\"height\":360}]}},"
                    + "\"dps\":{\"device_status\":{\"privacy\":0}}}";

    private final String ssid;
    private final String password;
    private final String token;
    private IThingSmartCameraActivatorListener listener;
    private Runnable pendingActivation;

    public CameraDevActivator(ThingCameraActivatorBuilder builder) {
        this.ssid = builder.getSsid();
        this.password = builder.getPassword();
        this.token = builder.getToken();
        this.listener = builder.getListener();
    }

    /** The QR content a camera would read: the Wi-Fi name, its password and the activator token. */
    @Override
    public void createQRCode() {
        IThingSmartCameraActivatorListener l = listener;
        if (l == null) {
            return;
        }
        JSONObject content = new JSONObject(true);
        content.put("s", ssid);
        content.put("p", password);
        content.put("t", token);
        String qr = content.toJSONString();
        World.post(() -> l.onQRCodeSuccess(qr));
    }

    @Override
    public void start() {
        stop();
        IThingSmartCameraActivatorListener l = listener;
        if (l == null) {
            return;
        }
        Long homeId = World.tokenHome(token);
        if (homeId == null) {
            World.post(() -> l.onError("TOKEN_INVALID", "token " + token + " was never issued"));
            return;
        }
        pendingActivation = () -> {
            pendingActivation = null;
            JSONObject home = World.home(homeId);
            if (home == null) {
                l.onError("HOME_NOT_EXIST", "no home with id " + homeId);
                return;
            }
            JSONObject dev = World.addDevice(home, "Camera", "camera", null);
            dev.put("uuid", "uuid-" + dev.getString("devId"));
            dev.put("camera", JSON.parseObject(DEFAULT_CAMERA));
            l.onActiveSuccess(World.toDeviceBean(dev));
        };
        World.post(pendingActivation);
    }

    @Override
    public void stop() {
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
