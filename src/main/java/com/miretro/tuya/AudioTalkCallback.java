/*
 * Relays the result of starting a camera two-way audio talk to JavaScript. Each outcome is logged
 * with its session and request ids, then passed with the callback to the component's
 * invokeOptionError or invokeOptionSuccess.
 */
package com.miretro.tuya;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuyalib.CameraComponent;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class AudioTalkCallback implements OperationDelegateCallBack {
    public final UniJSCallback callback;
    public final CameraComponent component;

    public AudioTalkCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError("CameraComponent", "startAudioTalk failed, sessionId: " + sessionId
                + ", requestId: " + requestId + ", errCode: " + errCode);
        // The SDK's integer error code is forwarded as is, with no mapping here.
        component.invokeOptionError(callback, sessionId, requestId, errCode);
    }

    @Override
    public void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug("CameraComponent", "startAudioTalk success, sessionId: " + sessionId
                + ", requestId: " + requestId + ", data: " + data);
        component.invokeOptionSuccess(callback, sessionId, requestId, data);
    }
}
