/*
 * Handles the result of a mute change on the camera player. Both outcomes post the same
 * main-thread update: the privacy button is re-enabled and, while previewing, shows the mute or
 * unmute icon for the player's current state. With a UniJSCallback the result goes to
 * invokeOptionSuccess or invokeOptionError. Without one, a "buttonClicked" event is fired whose
 * detail id names the state the player reports at that moment, on failure as well as success.
 */
package com.miretro.tuyalib;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuya.TuyaLogger;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public final class SetMuteCallback implements OperationDelegateCallBack {
    public final CameraComponent component;

    public final UniJSCallback callback;

    public SetMuteCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int sessionId, int requestId, String data) {
        component.mainHandler.post(() -> {
            if (component.showButton && component.privacyImageView != null) {
                component.privacyImageView.setEnabled(true);
                // The icon changes only while previewing. Otherwise the button is re-enabled but
                // keeps whatever image it had.
                if (component.isPreviewing) {
                    // Only 1 counts as muted; any other value shows the unmute icon.
                    if (component.cameraP2P.getMute() == 1) {
                        component.privacyImageView.setImageResource(R.drawable.mute);
                    } else {
                        component.privacyImageView.setImageResource(R.drawable.unmute);
                    }
                }
            }
        });
        if (callback != null) {
            component.invokeOptionSuccess(callback, sessionId, requestId, data);
        } else {
            // uniapp
            Map<String, Object> detail = new HashMap<>();
            // The state is read here on the callback thread, apart from the posted UI update. The
            // event payload looks like {"detail":{"id":"mute"}}.
            if (component.cameraP2P.getMute() == 1) {
                detail.put("id", "mute");
            } else {
                detail.put("id", "unmute");
            }
            Map<String, Object> resp = new HashMap<>();
            resp.put("detail", detail);
            TuyaLogger.logDebug("CameraComponent", "call uniapp: " + resp);
            component.fireEvent("buttonClicked", resp);
        }
    }

    @Override
    public final void onFailure(int sessionId, int requestId, int errCode) {
        TuyaLogger.logError("CameraComponent", "setMute failed, sessionId: " + sessionId
            + ", requestId: " + requestId + ", errCode: " + errCode);
        component.mainHandler.post(() -> {
            // Same UI update as on success, so the button is usable again after a failed change.
            if (component.showButton && component.privacyImageView != null) {
                component.privacyImageView.setEnabled(true);
                if (component.isPreviewing) {
                    if (component.cameraP2P.getMute() == 1) {
                        component.privacyImageView.setImageResource(R.drawable.mute);
                    } else {
                        component.privacyImageView.setImageResource(R.drawable.unmute);
                    }
                }
            }
        });
        if (callback != null) {
            component.invokeOptionError(callback, sessionId, requestId, errCode);
        } else {
            // uniapp
            Map<String, Object> detail = new HashMap<>();
            // On failure the event has the same shape as on success, carrying whatever mute state
            // the player still reports.
            if (component.cameraP2P.getMute() == 1) {
                detail.put("id", "mute");
            } else {
                detail.put("id", "unmute");
            }
            Map<String, Object> resp = new HashMap<>();
            resp.put("detail", detail);
            TuyaLogger.logDebug("CameraComponent", "call uniapp: " + resp);
            component.fireEvent("buttonClicked", resp);
        }
    }
}
