// Stand-in for the device SDK: AbsVideoViewCallback.
package com.calverex.smart.camera.middleware.widget;

public abstract class AbsVideoViewCallback {
    public void onCreated(Object view) {
    }

    public void videoViewClick() {
    }
}
