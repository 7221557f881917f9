/*
 * Watches P2P session status for a CameraComponent. For statuses -3 and -105, while a device id is
 * set, it reconnects through the component until its retry counter reaches the limit.
 */
package com.miretro.tuya;

import android.text.TextUtils;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.miretro.tuyalib.CameraComponent;

public final class CameraP2pListener extends AbsP2pCameraListener {

    public final CameraComponent component;

    public CameraP2pListener(CameraComponent component) {
        this.component = component;
    }

    @Override
    public final void onSessionStatusChanged(Object o, int sessionId, int sessionStatus) {
        TuyaLogger.logDebug("CameraComponent", "onSessionStatusChanged >> sessionId: " + sessionId + ", sessionStatus: " + sessionStatus);
        // on these session states, reconnect until the retry limit is reached
        if ((sessionStatus == -3 || sessionStatus == -105)
                && !TextUtils.isEmpty(this.component.devId)) {
            // retryTime is not reset here, so with a limit of 3 the first three failures each
            // reconnect and the fourth logs and stops.
            if (this.component.retryTime < this.component.retryTimeLimit) {
                this.component.retryTime++;
                // The reconnect is posted to the main handler rather than run on the callback's
                // thread; devId is read again when the posted task runs.
                this.component.mainHandler.post(() -> {
                    this.component.connectP2P(this.component.devId, null);
                });
                return;
            }
            TuyaLogger.logError("CameraComponent", "connect p2p failed, retry time arrived limit " + this.component.retryTimeLimit);
        }
    }
}
