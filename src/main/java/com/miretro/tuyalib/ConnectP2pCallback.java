/*
 * Handles the outcome of one P2P connect attempt for a CameraComponent. On success it starts the
 * preview at the component's clarity with previewCallback and resets retryTime. On error -3 or
 * -105 it reconnects with this same object until retryTime reaches retryTimeLimit. Any other code,
 * or an exhausted limit, resets the preview controls and reports the error to callback.
 */
package com.miretro.tuyalib;

import android.view.View;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuya.TuyaLogger;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class ConnectP2pCallback implements OperationDelegateCallBack {
    public final CameraComponent component;

    public final StartPreviewCallback previewCallback;

    public final UniJSCallback callback;

    public ConnectP2pCallback(CameraComponent component, StartPreviewCallback previewCallback, UniJSCallback callback) {
        this.component = component;
        this.previewCallback = previewCallback;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug("CameraComponent", "connect to devId: " + component.devId + " success, data: " + data);
        // The preview start and the counter reset both run on the main thread. retryTime is
        // cleared only here, so a later connect failure starts counting from zero.
        component.mainHandler.post(() -> {
            component.cameraP2P.startPreview(component.clarity, previewCallback);
            component.retryTime = 0;
        });
    }

    @Override
    public final void onFailure(int sessionId, int requestId, int errorCode) {
        TuyaLogger.logError("CameraComponent", "connect to devId: " + component.devId + " failed, errorCode: " + errorCode);
        // For example, with a limit of 3, error -3 at retryTime 3 gives up, and error -1 gives up
        // at once whatever the count.
        if ((errorCode != -3 && errorCode != -105) || component.retryTime >= component.retryTimeLimit) {
            TuyaLogger.logError("CameraComponent", "connect p2p failed, retry arrived limit " + component.retryTimeLimit + ", errorCode: "
                        + errorCode);
            component.mainHandler.post(() -> {
                component.isPreviewing = false;
                if (component.playImageView != null && component.showButton) {
                    component.playImageView.setEnabled(true);
                    component.playImageView.setVisibility(View.VISIBLE);
                    component.progressBar.setVisibility(View.GONE);
                    component.privacyImageView.setImageResource(R.drawable.privacy);
                }
            });
            // These two run on the callback thread without posting, so they can happen before the
            // posted UI reset.
            component.openPreviewFromUniapp = false;
            component.invokeOptionError(callback, sessionId, requestId, errorCode);
        } else {
            component.mainHandler.post(() -> {
                // The count is increased just before reconnecting with this same callback, so each
                // further failure comes back here and is checked against the limit.
                ++component.retryTime;
                component.cameraP2P.connect(component.devId, ConnectP2pCallback.this);
            });
        }
    }
}
