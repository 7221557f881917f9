// Stand-in for the device SDK: AbsP2pCameraListener.
package com.calverex.smart.camera.camerasdk.thingplayer.callback;

public abstract class AbsP2pCameraListener {
    public void onSessionStatusChanged(Object camera, int sessionId, int sessionStatus) {
    }
}
